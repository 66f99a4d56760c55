#version 330

// Impact Frames: Style 0 is the black-and-white "Manga" look, 1 "Invert", 2 "Red".
uniform sampler2D InSampler;

layout(std140) uniform ImpactConfig {
    float Style;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 color = texture(InSampler, texCoord).rgb;
    float grey = dot(color, vec3(0.2126, 0.7152, 0.0722));
    if (Style < 0.5) {
        fragColor = vec4(vec3(smoothstep(0.35, 0.45, grey)), 1.0);
    } else if (Style < 1.5) {
        fragColor = vec4(1.0 - color, 1.0);
    } else {
        fragColor = vec4(vec3(1.0, 0.08, 0.08) * (0.25 + grey), 1.0);
    }
}
