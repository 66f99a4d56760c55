package net.torrizo.uselessclient.modules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;
import java.util.zip.ZipFile;

import net.minecraft.class_310;
import net.minecraft.class_320;
import net.torrizo.uselessclient.TestGame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.packs.PackStore;
import standin.signin.SignInServer;

/** Jobs that fetch from services at fixed addresses, each pointed at its stand-in in stubs/ by its system property. */
@ExtendWith(TestGame.Restore.class)
class OnlineServicesTest {
    /**
     * Each test gets its own instance, but TestGame.client returns the one shared client.
     */
    private final class_310 mc = TestGame.client();

    @Test
    void aPvpPresetIsDownloadedFromThePackStoreAndPutOnAsAResourcePack() throws Exception {
        PackStore store = PackStore.start(0);
        System.setProperty(FontManager.MODRINTH_BASE, store.baseUrl());
        Path zip = mc.method_1479().resolve("Useless PvP - Crystal PvP.zip");
        // Any leftover zip is deleted first, so the assertions check a fresh download rather than
        // an earlier file.
        Files.deleteIfExists(zip);
        try {
            mc.method_1507(new PvpPacksScreen(null));
            TestGame.tick(1);
            TestGame.click(150, 50); // the first cell, Crystal PvP
            // busy is already set when the click returns; the download then runs in the background
            // and is waited on for up to 10 s.
            assertTrue(FontManager.busy);
            TestGame.until("the download", () -> !FontManager.busy, 10);
            assertEquals("Crystal PvP on", FontManager.statusText);
            // A pack from the pack folder is enabled under the id "file/" followed by its file
            // name.
            assertTrue(mc.method_1520().method_29210().contains("file/Useless PvP - Crystal PvP.zip"));
            try (ZipFile pack = new ZipFile(zip.toFile())) {
                assertTrue(pack.getEntry("assets/minecraft/textures/entity/end_crystal/end_crystal.png") != null);
            }
        } finally {
            // The last preset is Vanilla; applying it takes the downloaded pack off before the
            // file is deleted.
            FontManager.applyPreset(FontManager.presets.get(FontManager.presets.size() - 1)); // Vanilla
            Files.deleteIfExists(zip);
            System.clearProperty(FontManager.MODRINTH_BASE);
            store.stop();
        }
    }

    @Test
    void aSkinCopiedFromAPlayerNameIsUploadedToTheAccountAndRefusedWithoutItsToken() throws Exception {
        UUID account = TestGame.profile().id();
        SignInServer server = SignInServer.start(0, "Player", account);
        System.setProperty(SkinManager.MOJANG_BASE, server.baseUrl());
        System.setProperty("uselessclient.launcherDir", TestGame.DIR.resolve("launcher").toString());
        System.setProperty("rinku.present", "true");
        class_320 offline = mc.method_1548();
        try {
            mc.method_1507(ScreenFactory.cosmeticsScreen(null));
            // The page's ready message is sent before any action message to the cosmetics page.
            AreaJobsTest.send(TestGame.page(), "{\"a\":\"ready\"}");
            // The offline session's token "0" is refused.
            copySkin("Alex");
            assertEquals("Login expired - restart the game from the launcher", SkinManager.getStatus());

            session(new class_320("Player", account, server.minecraftToken(), Optional.empty(), Optional.empty()));
            // Copying from "player" reports the default skin, while "Alex" completes with "done".
            copySkin("player");
            assertEquals("player uses the default skin", SkinManager.getStatus());
            copySkin("Alex");
            assertEquals("done", SkinManager.getStatus());
            // Alex's expected skin is looked up under the name-based UUID of "OfflinePlayer:Alex",
            // and the account's skin must now be byte-for-byte the same.
            byte[] alex = skin(server, UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)));
            assertArrayEquals(alex, skin(server, account));
            JsonObject saved = SkinManager.loadLibrary().get(0).getAsJsonObject();
            assertEquals("Alex", saved.get("name").getAsString());
            assertEquals("slim", saved.get("variant").getAsString());
            // Using the library entry uploads it again and keeps its name.
            AreaJobsTest.send(TestGame.page(), "{\"a\":\"skin\",\"page\":\"cosmetics\",\"id\":\"" + saved.get("id").getAsString() + "\",\"variant\":\"slim\"}");
            TestGame.until("the skin change", () -> !SkinManager.getStatus().equals("uploading"), 10);
            assertEquals("Alex", SkinManager.loadLibrary().get(0).getAsJsonObject().get("name").getAsString());
            // The skin updater's data URL must be the PNG bytes in base64 behind the
            // "data:image/png;base64," prefix.
            assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(alex), LocalSkinUpdater.getDataUrl());
        } finally {
            // The offline session is put back so later tests run as before.
            session(offline);
            System.clearProperty(SkinManager.MOJANG_BASE);
            System.clearProperty("uselessclient.launcherDir");
            server.stop();
        }
    }

    /** The cosmetics page's "copy from player" action, then the wait for its outcome. */
    private static void copySkin(String name) {
        // The status stays "uploading" while the job runs, so waiting for it to change catches
        // both success and refusal messages, with a 10 s limit.
        AreaJobsTest.send(TestGame.page(), "{\"a\":\"skinFrom\",\"page\":\"cosmetics\",\"name\":\"" + name + "\",\"variant\":\"slim\"}");
        TestGame.until("the skin change", () -> !SkinManager.getStatus().equals("uploading"), 10);
    }

    /** Puts a session in the game as the launcher (or sessionkeeper's accessor) does. */
    private void session(class_320 session) throws Exception {
        // The session field is private, so it is set by reflection after setAccessible.
        Field field = class_310.class.getDeclaredField("field_1726");
        field.setAccessible(true);
        field.set(mc, session);
    }

    /** The skin the session server gives for the player, fetched from its texture URL. */
    private static byte[] skin(SignInServer server, UUID player) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        // The profile path takes the UUID without dashes. Its first property's value is
        // base64-encoded JSON whose textures.SKIN.url is then fetched as raw bytes.
        String profile = http.send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/session/minecraft/profile/"
                + player.toString().replace("-", ""))).build(), HttpResponse.BodyHandlers.ofString()).body();
        String textures = JsonParser.parseString(profile).getAsJsonObject().getAsJsonArray("properties").get(0).getAsJsonObject()
                .get("value").getAsString();
        String url = JsonParser.parseString(new String(Base64.getDecoder().decode(textures), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString();
        assertFalse(url.isEmpty());
        return http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
    }
}
