package net.torrizo.sessionkeeper;

import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_7853;
import net.torrizo.sessionkeeper.mixin.MinecraftAccessor;

/**
 * Die Hauptsteuerung: prüft regelmäßig, ob die Sitzung gleich abläuft, und erneuert
 * sie dann vollautomatisch.
 *
 * <p>Ablauf alle {@code checkIntervalSeconds} Sekunden, im Hintergrund:</p>
 * <ol>
 *   <li>Läuft die aktuelle Sitzung in {@code refreshBeforeMinutes} Minuten oder weniger ab?</li>
 *   <li>Dann holt sich {@link MsaAuth} mit dem gespeicherten Refresh-Token
 *       eine neue Sitzung und das Spiel übernimmt sie mitten im Lauf.</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
public final class SessionKeeper {

    private final SessionConfig config;
    private final CredentialStore credentials;
    /**
     * A single thread runs ticks, refreshes, retries and the sign-in one after another, never in
     * parallel.
     */
    private final ScheduledExecutorService scheduler;
    /**
     * True while a refresh or device sign-in runs. Ticks, refreshNow and startDeviceLogin all back
     * off while it is set.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);

    /** True while a delayed retry is queued, so at most one is waiting at a time. */
    private final AtomicBoolean retryPending = new AtomicBoolean(false);

    /** Ablaufzeit der AKTUELLEN Sitzung (Unix-Sekunden). 0 = noch nicht gelesen. */
    private volatile long expiryEpochSeconds;

    /** Wann zuletzt ERFOLGREICH erneuert wurde. */
    private volatile Instant lastRefresh;

    /** Letzter Fehler, falls einer auftrat (für die Statuszeile). */
    private volatile String lastError;

    /** Damit der Hinweis „bitte /session login" nicht bei jeder Prüfung kommt. */
    private boolean warnedAboutLogin;

    public SessionKeeper(SessionConfig config, CredentialStore credentials) {
        this.config = config;
        this.credentials = credentials;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(run -> {
            Thread t = new Thread(run, "SessionKeeper");
            // Daemon thread, so it does not keep the JVM alive when the game exits.
            t.setDaemon(true);
            return t;
        });
    }

    public SessionConfig config() {
        return config;
    }

    public CredentialStore credentials() {
        return credentials;
    }

    public void start() {
        readExpiryFromCurrentSession();
        // The first check comes 10 s after start. checkIntervalSeconds is read only here, so later
        // config changes take effect after a restart.
        scheduler.scheduleWithFixedDelay(
                this::tick,
                10,
                config.checkIntervalSeconds,
                TimeUnit.SECONDS);
        SessionKeeperClient.LOG.info("Session Keeper running. {}", statusLine());
    }

    // ------------------------------------------------------------------ Prüfen

    /**
     * Liest das Ablaufdatum aus dem Token der vom Spiel mitgebrachten Sitzung.
     *
     * <p>Lässt es sich nicht lesen, wird vorsorglich nach 6 Stunden erneuert.</p>
     */
    private void readExpiryFromCurrentSession() {
        class_310 mc = class_310.method_1551();
        // Without a client or a method_1548 value, expiry stays 0. Ticks then never refresh, and
        // only a manual refresh sets an expiry.
        if (mc == null || mc.method_1548() == null) {
            return;
        }

        OptionalLong exp = Jwt.expiryEpochSeconds(mc.method_1548().method_1674());
        this.expiryEpochSeconds = exp.orElse(0L);

        if (exp.isEmpty()) {
            // Unbekannt: nach 6 Stunden Spielzeit trotzdem erneuern.
            SessionKeeperClient.LOG.info("Expiry of the current session is unknown - refreshing after 6 hours of play time to be safe.");
            // Example: started at 12:00 with an unknown expiry, expiry becomes 18:00, and with 30
            // minutes lead a refresh is due at 17:30.
            this.expiryEpochSeconds = Instant.now().plus(Duration.ofHours(6)).getEpochSecond();
        }
    }

    private void tick() {
        try {
            // While a sign-in or refresh holds busy, the tick does nothing and tries again on the
            // next interval.
            if (!config.enabled || busy.get()) {
                return;
            }

            if (!credentials.hasToken()) {
                // Warns once. The flag is reset after a successful sign-in or when an unusable
                // token is cleared.
                if (!warnedAboutLogin) {
                    warnedAboutLogin = true;
                    SessionKeeperClient.LOG.warn("Not signed in yet - please run /session login once.");
                    Chat.warn("Session Keeper is not signed in yet. Run §e/session login§r once, then it takes care of itself.");
                }
                return;
            }

            if (secondsUntilRefresh() > 0) {
                return; // die Sitzung reicht noch, nichts zu tun
            }

            // Non-manual, so success is only reported when notifyInChat and notifyOnSuccess are
            // both on.
            refreshNow(false);
        } catch (Throwable t) {
            // Nichts in diesem Hintergrund-Dienst darf das Spiel mitreißen.
            SessionKeeperClient.LOG.error("Error in the Session Keeper tick", t);
        }
    }

    /** Sekunden bis zum nächsten Erneuern; 0 oder negativ = fällig. */
    public long secondsUntilRefresh() {
        // An unknown expiry (0) counts as never due, so ticks skip the refresh.
        if (expiryEpochSeconds <= 0) {
            return Long.MAX_VALUE;
        }
        // Example: expiry at T+86400 with 30 minutes lead gives renewAt = T+84600.
        long renewAt = expiryEpochSeconds - config.refreshBeforeMinutes * 60L;
        return renewAt - Instant.now().getEpochSecond();
    }

    /** Sekunden bis die aktuelle Sitzung ablaeuft; -1 = unbekannt, negativ = abgelaufen. */
    public long secondsUntilExpiry() {
        return expiryEpochSeconds <= 0 ? -1 : expiryEpochSeconds - Instant.now().getEpochSecond();
    }

    // ------------------------------------------------------------ Erneuern

    /**
     * Holt sofort eine neue Sitzung.
     *
     * @return die Zukunft liefert, ob es geklappt hat.
     */
    public CompletableFuture<Boolean> refreshNow(boolean manual) {
        if (!credentials.hasToken()) {
            Chat.warn("No saved sign-in. Run §e/session login§r first.");
            return CompletableFuture.completedFuture(false);
        }

        // Only one refresh or sign-in at a time. A second call gets false right away.
        if (!busy.compareAndSet(false, true)) {
            return CompletableFuture.completedFuture(false); // es läuft schon einer
        }

        // Runs on the keeper's single thread. When called from a tick, it is queued behind the
        // tick.
        return CompletableFuture.supplyAsync(() -> {
            try {
                doRefresh(manual);
                return true;
            } catch (MsaAuth.AuthException e) {
                // Auth errors schedule no retry here. If the token is kept, ticks keep retrying
                // each interval, since the expiry is still due.
                handleAuthFailure(e);
                return false;
            } catch (Exception e) {
                // In 5 Minuten erneut versuchen, aber sichtbar machen.
                this.lastError = e.getMessage();
                SessionKeeperClient.LOG.error("Could not refresh the session", e);
                Chat.warn("Could not refresh the session: " + e.getMessage() + " – trying again later.");
                // Queued before the finally block releases busy, but it runs 5 minutes later, when
                // busy is free again.
                if (retryPending.compareAndSet(false, true)) {
                    scheduler.schedule(() -> {
                        retryPending.set(false);
                        if (config.enabled) {
                            refreshNow(false);
                        }
                    }, 5, TimeUnit.MINUTES);
                }
                return false;
            } finally {
                // Released on every path, including failures, so later ticks can run.
                busy.set(false);
            }
        }, scheduler);
    }

    private void doRefresh(boolean manual) throws Exception {
        MsaAuth auth = new MsaAuth(config.clientId);

        MsaAuth.MsaTokens msa = auth.refresh(credentials.refreshToken());
        // Saved right away, before the later steps that may fail, so the token just returned is
        // not lost.
        credentials.store(msa.refreshToken());

        MsaAuth.MinecraftToken token = auth.toMinecraftToken(msa.accessToken());
        MsaAuth.Profile profile = auth.fetchProfile(token.accessToken());

        class_310 mc = class_310.method_1551();

        // Sicherheitsnetz: Stimmt der neue Account noch mit dem laufenden Spiel überein?
        // Sonst würde still ein Accountwechsel mitten im Spiel ausgelöst.
        class_320 old = mc.method_1548();
        // A mismatch throws "wrong_account". That code is not in the clearing list, so the token
        // is kept.
        if (old != null && !old.method_44717().equals(profile.uuid())) {
            throw new MsaAuth.AuthException("wrong_account",
                    "The saved sign-in belongs to " + profile.name() + ", but you are playing as " + old.method_1676()
                            + ". Use /session login to sign in with the right account.");
        }

        // The two optional values are carried over from the old session, or left empty if there is
        // none.
        class_320 fresh = new class_320(
                profile.name(),
                profile.uuid(),
                token.accessToken(),
                old != null ? old.method_38741() : Optional.empty(),
                old != null ? old.method_38740() : Optional.empty());

        // Dienste und Schlüssel auf dem Hintergrund-Thread vorbereiten.
        UserApiService api = freshApiService(mc, token.accessToken());
        // Without an API service there are no new keys, and only the user is swapped below.
        class_7853 keys = api == null ? null
                : class_7853.method_46532(api, fresh, mc.field_1697.toPath());

        // Erst dann alles auf einmal auf dem Client-Thread austauschen.
        mc.execute(() -> {
            MinecraftAccessor accessor = (MinecraftAccessor) mc;
            accessor.sessionkeeper$setUser(fresh);
            if (api != null) {
                accessor.sessionkeeper$setUserApiService(api);
                accessor.sessionkeeper$setProfileKeyPairManager(keys);
            }
        });

        OptionalLong exp = Jwt.expiryEpochSeconds(token.accessToken());
        // A token that cannot be read falls back to its stated lifetime. Example: expiresInSeconds
        // 86400 gives now + 24 h.
        this.expiryEpochSeconds = exp.orElse(Instant.now().plusSeconds(token.expiresInSeconds()).getEpochSecond());
        this.lastRefresh = Instant.now();
        this.lastError = null;

        SessionKeeperClient.LOG.info("Session refreshed, valid until {}", Instant.ofEpochSecond(expiryEpochSeconds));

        // A manual refresh always reports success, whatever the notify settings say.
        if (manual || (config.notifyInChat && config.notifyOnSuccess)) {
            Chat.info("Session refreshed – valid again for " + humanDuration(secondsUntilExpiry()) + ".");
        }
    }

    /**
     * Baut die Mojang-Dienste mit dem NEUEN Token neu auf.
     */
    private static UserApiService freshApiService(class_310 mc, String accessToken) {
        try {
            // Any failure here gives null, and the refresh still goes ahead with the user swap
            // alone.
            return new YggdrasilAuthenticationService(mc.method_1487())
                    .createUserApiService(accessToken);
        } catch (Exception e) {
            SessionKeeperClient.LOG.warn("Could not rebuild the Mojang services with the new token - chat signing may stop working until the next restart", e);
            return null;
        }
    }

    private void handleAuthFailure(MsaAuth.AuthException e) {
        this.lastError = e.getMessage();
        SessionKeeperClient.LOG.error("Sign-in failed ({}): {}", e.errorCode(), e.getMessage());

        // Only these codes clear the stored sign-in. Any other code keeps it and shows a plain
        // warning.
        boolean token = switch (e.errorCode()) {
            // Diese Fehler bessert kein Wiederholen: die gespeicherte Anmeldung ist unbrauchbar.
            case "invalid_grant", "expired_token", "invalid_client", "unauthorized_client" -> true;
            default -> false;
        };

        if (token) {
            credentials.clear();
            // Reset so the next tick tells the user again to run /session login.
            warnedAboutLogin = false;
            Chat.warn("The saved sign-in is no longer valid: " + e.getMessage()
                    + " Please run §e/session login§r once.");
        } else {
            Chat.warn("Refresh failed: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------- Anmelden

    /**
     * Startet die einmalige Microsoft-Anmeldung über das Geräteverfahren.
     *
     * <p>Erst erscheint der Code im Chat, die eigentliche Anmeldung verfolgt der
     * Hintergrund-Thread.</p>
     */
    public void startDeviceLogin() {
        // Shares busy with refreshNow, so no refresh runs while the device code is still pending.
        if (!busy.compareAndSet(false, true)) {
            Chat.warn("A sign-in is already in progress.");
            return;
        }

        scheduler.execute(() -> {
            try {
                MsaAuth auth = new MsaAuth(config.clientId);
                MsaAuth.DeviceCode code = auth.startDeviceLogin();

                Chat.loginPrompt(code.verificationUri(), code.userCode());

                // Holds the background thread and busy until Microsoft answers or the wait ends
                // with an error.
                MsaAuth.MsaTokens msa = auth.awaitDeviceLogin(code);
                credentials.store(msa.refreshToken());

                // store() ignores an empty token, so this checks whether one is present at all.
                if (!credentials.hasToken()) {
                    Chat.warn("Microsoft did not return a refresh token – automatic refreshing will not work.");
                    return;
                }
                Chat.info("Signed in. I will keep the session fresh from now on.");

                this.warnedAboutLogin = false;
            } catch (MsaAuth.AuthException e) {
                SessionKeeperClient.LOG.error("Sign-in failed", e);
                Chat.warn("Sign-in failed: " + e.getMessage());
                return;
            } catch (Exception e) {
                SessionKeeperClient.LOG.error("Sign-in failed", e);
                Chat.warn("Sign-in failed: " + e.getMessage());
                return;
            } finally {
                busy.set(false);
            }
        });

        // Direkt anschließend die erste Sitzung holen.
        scheduler.execute(() -> {
            // It refreshes only when some token is present, which can also be one kept from before
            // a failed sign-in.
            if (credentials.hasToken()) {
                refreshNow(true);
            }
        });
    }

    // ------------------------------------------------------------- Anzeigen

    public String statusLine() {
        StringBuilder sb = new StringBuilder();
        sb.append(config.enabled ? "enabled" : "disabled");
        sb.append(credentials.hasToken() ? ", signed in" : ", NOT signed in");

        long left = secondsUntilExpiry();
        // The expiry is listed only when it is known and not yet passed.
        if (left >= 0) {
            sb.append(", session expires in ").append(humanDuration(left));

            long until = secondsUntilRefresh();
            if (until != Long.MAX_VALUE) {
                sb.append(until <= 0 ? ", refresh is due" : ", refresh in " + humanDuration(until));
            }
        }
        if (lastRefresh != null) {
            // Age of the last successful refresh. Example: 3725 s gives "1 h 2 min ago".
            sb.append(", last refreshed ").append(humanDuration(Instant.now().getEpochSecond() - lastRefresh.getEpochSecond())).append(" ago");
        }
        if (lastError != null) {
            sb.append(", last error: ").append(lastError);
        }
        return sb.toString();
    }

    public static String humanDuration(long seconds) {
        // Negative input, which includes the -1 used for an unknown expiry, gives "unknown".
        if (seconds < 0) {
            return "unknown";
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        // Example: 3600 gives "1 h 0 min", 125 gives "2 min" and 45 gives "45 s".
        if (h > 0) {
            return h + " h " + m + " min";
        }
        if (m > 0) {
            return m + " min";
        }
        return seconds + " s";
    }
}
