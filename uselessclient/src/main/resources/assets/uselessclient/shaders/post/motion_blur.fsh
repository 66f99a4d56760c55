#version 330

// Motion Blur: the new frame blended with the frames before it, kept in the persistent target Previous.
uniform sampler2D InSampler;
uniform sampler2D PreviousSampler;

layout(std140) uniform MotionBlurConfig {
    float BlendFactor;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 current = texture(InSampler, texCoord).rgb;
    vec4 previous = texture(PreviousSampler, texCoord);
    // A target not yet drawn into is clear (alpha 0): the first frame shows as it is.
    fragColor = vec4(mix(current, previous.rgb, BlendFactor * previous.a), 1.0);
}
