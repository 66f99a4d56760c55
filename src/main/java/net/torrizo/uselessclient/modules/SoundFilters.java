/*
 * Sends each OpenAL source through an EFX reverb slot and a low-pass filter, according to the
 * sound-filters module settings. initEfx creates the slot, effect and filter on the first active
 * call and keeps them. A missing extension or an exception sets efxUnavailable, and setup is not
 * attempted again after that. applyReverb remembers the last preset and mix, so effect parameters
 * are rewritten only when those change.
 */
package net.torrizo.uselessclient.modules;

import net.torrizo.uselessclient.UselessClient;

/**
 * Applies reverb and underwater muffling to OpenAL sources through the
 * EFX extension. Without the extension the filters simply stay disabled.
 */
public final class SoundFilters {
	private static boolean efxUnavailable = false;
	private static int auxSlot = 0;
	private static int reverbEffect = 0;
	private static int lowPassFilter = 0;

	private SoundFilters() {}

	private static boolean initEfx() {
		if (efxUnavailable) return false;
		// A non-zero slot marks setup as done, so later calls return true without touching OpenAL.
		if (auxSlot != 0) return true;
		try {
			// A zero current context, or a device without ALC_EXT_EFX, is treated as no EFX for
			// the rest of the run.
			long device = org.lwjgl.openal.ALC10.alcGetCurrentContext();
			if (device == 0 || !org.lwjgl.openal.ALC10.alcIsExtensionPresent(
					org.lwjgl.openal.ALC10.alcGetContextsDevice(device), "ALC_EXT_EFX")) {
				efxUnavailable = true;
				return false;
			}
			auxSlot = org.lwjgl.openal.EXTEfx.alGenAuxiliaryEffectSlots();
			reverbEffect = org.lwjgl.openal.EXTEfx.alGenEffects();
			org.lwjgl.openal.EXTEfx.alEffecti(reverbEffect,
					org.lwjgl.openal.EXTEfx.AL_EFFECT_TYPE, org.lwjgl.openal.EXTEfx.AL_EFFECT_REVERB);
			lowPassFilter = org.lwjgl.openal.EXTEfx.alGenFilters();
			org.lwjgl.openal.EXTEfx.alFilteri(lowPassFilter,
					org.lwjgl.openal.EXTEfx.AL_FILTER_TYPE, org.lwjgl.openal.EXTEfx.AL_FILTER_LOWPASS);
			// Passes 80% of overall volume but only 15% of high frequencies, which gives the
			// muffled sound.
			org.lwjgl.openal.EXTEfx.alFilterf(lowPassFilter,
					org.lwjgl.openal.EXTEfx.AL_LOWPASS_GAIN, 0.8f);
			org.lwjgl.openal.EXTEfx.alFilterf(lowPassFilter,
					org.lwjgl.openal.EXTEfx.AL_LOWPASS_GAINHF, 0.15f);
			// alGetError also clears the pending error flag, so a zero result means none of the
			// setup calls failed.
			return org.lwjgl.openal.AL10.alGetError() == 0;
		} catch (Throwable t) {
			UselessClient.LOGGER.warn("OpenAL EFX not available, Sound Filters disabled: {}", t.toString());
			efxUnavailable = true;
			return false;
		}
	}

	private static String lastPreset = "";

	private static void applyReverb(String preset, float wetMix) {
		// The cache key joins preset and mix, e.g. "Hall" and 0.5f give "Hall0.5".
		String key = preset + wetMix;
		if (key.equals(lastPreset)) return;
		lastPreset = key;
		// Decay time in seconds: Room 0.8, Hall 2.8, Arena 4.5, and 1.8 for any other preset.
		float size = switch (preset) {
			case "Room" -> 0.8f;
			case "Hall" -> 2.8f;
			case "Arena" -> 4.5f;
			default -> 1.8f;
		};
		org.lwjgl.openal.EXTEfx.alEffectf(reverbEffect, org.lwjgl.openal.EXTEfx.AL_REVERB_DECAY_TIME, size);
		// The wet mix is applied through the reverb gain
		org.lwjgl.openal.EXTEfx.alEffectf(reverbEffect, org.lwjgl.openal.EXTEfx.AL_REVERB_GAIN, wetMix);
		org.lwjgl.openal.EXTEfx.alEffectf(reverbEffect, org.lwjgl.openal.EXTEfx.AL_REVERB_DENSITY, 1.0f);
		// An EFX slot takes a copy of the effect's parameters when the effect is attached, so
		// reattaching is what applies the new values.
		org.lwjgl.openal.EXTEfx.alAuxiliaryEffectSloti(auxSlot, org.lwjgl.openal.EXTEfx.AL_EFFECTSLOT_EFFECT, reverbEffect);
	}

	/**
	 * Called right before a source starts playing. Resets the source's
	 * filters first, then applies the configured reverb and, while the
	 * player is underwater, muffles everything they hear.
	 */
	public static void applyToSource(int source) {
		SoundFiltersModule module = ModuleManager.getModule(SoundFiltersModule.class);
		if (module == null) return;
		// If EFX was never set up, sources never got filters, so there is nothing to clear.
		if (!module.isActive()) {
			// Off: clear filters so nothing stays applied
			if (auxSlot != 0) {
				org.lwjgl.openal.AL11.alSource3i(source, org.lwjgl.openal.EXTEfx.AL_AUXILIARY_SEND_FILTER, 0, 0, 0);
				org.lwjgl.openal.AL10.alSourcei(source, org.lwjgl.openal.EXTEfx.AL_DIRECT_FILTER, 0);
			}
			return;
		}
		if (!initEfx()) return;

		// True when reverb is not "Off" and either the underground restriction is off or the
		// player is underground.
		boolean underground = !module.reverbType.is("Off")
				&& (!module.onlyReverbUnderground.getValue() || module.isPlayerUnderground());
		if (underground) {
			applyReverb(module.reverbType.getValue(), module.reverbAmount.getFloatValue());
			org.lwjgl.openal.AL11.alSource3i(source, org.lwjgl.openal.EXTEfx.AL_AUXILIARY_SEND_FILTER,
					auxSlot, 0, 0);
		} else {
			// Detaches the reverb send so a reused source keeps no reverb from an earlier sound.
			org.lwjgl.openal.AL11.alSource3i(source, org.lwjgl.openal.EXTEfx.AL_AUXILIARY_SEND_FILTER, 0, 0, 0);
		}

		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		// Muffling needs the setting on, a non-null field_1773, and its
		// method_19418().method_19334() value equal to class_5636.field_27886.
		boolean underwater = module.muffleUnderwater.getValue()
				&& mc.field_1773 != null
				&& mc.field_1773.method_19418().method_19334() == net.minecraft.class_5636.field_27886;
		// The direct filter is set on every call, to the low-pass or to 0, so it never lingers on
		// a reused source.
		org.lwjgl.openal.AL10.alSourcei(source, org.lwjgl.openal.EXTEfx.AL_DIRECT_FILTER,
				underwater ? lowPassFilter : 0);
	}
}
