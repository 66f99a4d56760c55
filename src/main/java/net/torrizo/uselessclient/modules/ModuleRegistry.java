/*
 * Builds one instance of every client module and registers each with ModuleManager in a fixed
 * sequence, in a single static call. Each constructor runs its field initializers here, so all of
 * a module's settings exist once registerAll returns. ReplayModToggle is the one conditional
 * entry: it is created only when the Fabric loader reports the "replaymod" mod. The experiment
 * modules are added through ExperimentRegistry after the main list, which makes them the final
 * registrations.
 */
package net.torrizo.uselessclient.modules;

import net.fabricmc.loader.api.FabricLoader;

public final class ModuleRegistry {

    /**
     * The private constructor keeps this a static-only holder that cannot be instantiated.
     */
    private ModuleRegistry() {}

    /**
     * Creates and registers each module once per call. Lookups such as
     * ModuleManager.getModule(PerformanceModule.class) elsewhere find an instance only if it was
     * registered here.
     */
    public static void registerAll() {
        // ClientSettings is the first module constructed and registered.
        ModuleManager.register(new ClientSettings());
        // PerformanceModule is registered before CosmeticsModule. CosmeticsModule.onTick looks it
        // up on every tick to gate aura particles, and treats a missing instance as permission to
        // spawn.
        ModuleManager.register(new PerformanceModule());
        // Both CosmeticsModule and PerformanceModule override isDefaultEnabled to return true.
        ModuleManager.register(new CosmeticsModule());
        ModuleManager.register(new FpsModule());
        ModuleManager.register(new CpsHud());
        ModuleManager.register(new PingModule());
        ModuleManager.register(new CoordinatesHud());
        ModuleManager.register(new DirectionHud());
        ModuleManager.register(new TimeHud());
        ModuleManager.register(new PlaytimeModule());
        ModuleManager.register(new SpeedMeterHud());
        ModuleManager.register(new ServerAddressHud());
        ModuleManager.register(new PackDisplayModule());
        ModuleManager.register(new PotionEffectsModule());
        ModuleManager.register(new ArmorStatus());
        ModuleManager.register(new KeystrokesModule());
        ModuleManager.register(new MouseStrokesModule());
        ModuleManager.register(new ComboDisplay());
        ModuleManager.register(new ReachDisplayModule());
        ModuleManager.register(new ItemCounterModule());
        ModuleManager.register(new StopwatchHud());
        ModuleManager.register(new SystemResourcesHud());
        ModuleManager.register(new ChunkInfoHud());
        ModuleManager.register(new BlockIndicator());
        ModuleManager.register(new PlayerModelModule());
        ModuleManager.register(new JumpResetModule());
        ModuleManager.register(new DamageIndicatorHud());
        ModuleManager.register(new TotemAnimationModule());
        ModuleManager.register(new ToggleSprintHud());
        ModuleManager.register(new Zoom());
        ModuleManager.register(new PerspectiveModule());
        ModuleManager.register(new FreecamModule());
        ModuleManager.register(new Snaplook());
        ModuleManager.register(new BiomeHud());
        ModuleManager.register(new CameraDistance());
        ModuleManager.register(new FovChanger());
        ModuleManager.register(new Hitbox());
        ModuleManager.register(new BlockOverlayModule());
        ModuleManager.register(new LootBeams());
        ModuleManager.register(new TntTimerModule());
        ModuleManager.register(new LightLevelOverlay());
        ModuleManager.register(new MobOverlay());
        ModuleManager.register(new WaypointsModule());
        ModuleManager.register(new TeamTrackerModule());
        ModuleManager.register(new CustomCrosshair());
        ModuleManager.register(new AttackIndicatorModule());
        ModuleManager.register(new HotbarTravel());
        ModuleManager.register(new HitIndicatorModule());
        ModuleManager.register(new DeathInfoHud());
        ModuleManager.register(new HorseModule());
        ModuleManager.register(new ItemInfoModule());
        ModuleManager.register(new HeartsModule());
        ModuleManager.register(new ArmorBar());
        ModuleManager.register(new SaturationModule());
        ModuleManager.register(new BossBar());
        ModuleManager.register(new ScoreboardModule());
        ModuleManager.register(new TitleTweakerModule());
        ModuleManager.register(new SubtitlesModule());
        ModuleManager.register(new AutohideHud());
        ModuleManager.register(new TablistModule());
        ModuleManager.register(new CustomChat());
        ModuleManager.register(new ToastControlModule());
        ModuleManager.register(new DarkModeModule());
        ModuleManager.register(new UiScalingModule());
        ModuleManager.register(new CustomF3Module());
        ModuleManager.register(new TooltipsModule());
        ModuleManager.register(new ShulkerTooltipsModule());
        ModuleManager.register(new BrightnessModule());
        ModuleManager.register(new CustomFog());
        ModuleManager.register(new TimeChangerModule());
        ModuleManager.register(new WeatherChangerModule());
        ModuleManager.register(new ItemPhysic());
        ModuleManager.register(new ItemDespawn());
        ModuleManager.register(new UhcOverlayModule());
        ModuleManager.register(new NametagsModule());
        ModuleManager.register(new ViewModelModule());
        ModuleManager.register(new AnimationsModule());
        ModuleManager.register(new Glint());
        ModuleManager.register(new MotionBlurModule());
        ModuleManager.register(new ColorSaturation());
        ModuleManager.register(new AutoTextModule());
        ModuleManager.register(new WorldBackupModule());
        ModuleManager.register(new BenchmarkModule());
        ModuleManager.register(new RewindModule());
        ModuleManager.register(new LogCullerModule());
        ModuleManager.register(new ScreenshotModule());
        ModuleManager.register(new ReconnectModule());
        ModuleManager.register(new HypixelModule());
        ModuleManager.register(new TierTaggerModule());
        ModuleManager.register(new NickHiderModule());
        // SimpleVoiceChatModule and VoiceChatModule are separate classes, and both are always
        // registered.
        ModuleManager.register(new SimpleVoiceChatModule());
        ModuleManager.register(new VoiceChatModule());
        ModuleManager.register(new StreamPreviewModule());
        ModuleManager.register(new NoScrollModule());
        ModuleManager.register(new InventoryHudModule());
        ModuleManager.register(new PotionCounterModule());
        ModuleManager.register(new DropPreventionModule());
        ModuleManager.register(new ElytraModule());
        ModuleManager.register(new InventoryModule());
        ModuleManager.register(new KeybindSearchModule());
        ModuleManager.register(new PackOrganizerModule());
        ModuleManager.register(new CustomAdvancementsModule());
        ModuleManager.register(new SoundFiltersModule());
        ModuleManager.register(new DiscordRpModule());
        ModuleManager.register(new ShieldStatusHud());
        ModuleManager.register(new PotionHelpModule());
        ModuleManager.register(new ParticlesModule());
        ModuleManager.register(new VisualsModule());
        ModuleManager.register(new SocialModule());
        ModuleManager.register(new EmotesModule());
        ModuleManager.register(new EmojiModule());
        ModuleManager.register(new MusicModule());
        ModuleManager.register(new ChatTabsModule());
        ModuleManager.register(new ShieldPriority());
        ModuleManager.register(new SpotifyModule());
        ModuleManager.register(new ItemCooldownsModule());
        ModuleManager.register(new HitColor());
        ModuleManager.register(new ChatOptions());
        ModuleManager.register(new ChatPeek());
        // FabricLoader.isModLoaded checks for the mod id "replaymod". When that mod is absent,
        // ReplayModToggle is never constructed, and getModule(ReplayModToggle.class) has no
        // instance to return.
        if (FabricLoader.getInstance().isModLoaded("replaymod")) {
            ModuleManager.register(new ReplayModToggle());
        }
        ModuleManager.register(new DiscordCallHud());
        ModuleManager.register(new NoFireModule());
        ModuleManager.register(new ImpactFrames());
        ModuleManager.register(new ThirdPersonHud());
        ModuleManager.register(new CrosshairAddons());
        ModuleManager.register(new EnemyShieldStatus());
        ModuleManager.register(new EffectTimerHud());
        ModuleManager.register(new ServerProfilesModule());
        ModuleManager.register(new ShieldColorsModule());
        ModuleManager.register(new ServerSafeModule());
        ModuleManager.register(new PlayerAnimationsModule());
        ModuleManager.register(new UselessAiModule());
        // The fully qualified names point into this same package, so they behave the same as the
        // simple names used on the other lines.
        ModuleManager.register(new net.torrizo.uselessclient.modules.SessionStatsHud());
        ModuleManager.register(new net.torrizo.uselessclient.modules.KillStreakModule());
        ModuleManager.register(new net.torrizo.uselessclient.modules.PvpPacksModule());
        ModuleManager.register(new ArrowCounterHud());
        ModuleManager.register(new HealthBarHud());
        ModuleManager.register(new ChunkBorders());
        ModuleManager.register(new DayCounterHud());
        ModuleManager.register(new MinimapModule());
        ModuleManager.register(new SmoothFont());
        ModuleManager.register(new BreakProgress());
        ModuleManager.register(new ElytraHud());
        ModuleManager.register(new NetherCoordsModule());
        ModuleManager.register(new ChatCalculatorModule());
        ModuleManager.register(new AutoPerspectiveModule());
        ModuleManager.register(new CombatSoundsModule());
        ModuleManager.register(new TpsModule());
        ModuleManager.register(new WailaModule());
        // WarningsModule is the last module in this list; only ExperimentRegistry's modules come
        // after it.
        ModuleManager.register(new WarningsModule());

        // ExperimentRegistry adds its own modules last, after everything listed here has been
        // constructed and registered.
        ExperimentRegistry.registerModules();
    }
}
