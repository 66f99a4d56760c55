/*
 * Connects the web menu's "ai" page to AssistantChat. buildState serialises the chat history, each
 * message's change list and the waiting and undo flags, and apply forwards the page's ask and undo
 * actions. Because isPersistent returns true, ScreenFactory re-sends this state on its poll
 * interval while this is the current tab.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class AssistantFeature implements WebSection {
    @Override public String getId() { return "ai"; }

    @Override public boolean isPersistent() { return true; }

    @Override
    public JsonObject buildState(ScreenFactory screen) {
        JsonObject state = new JsonObject();
        state.addProperty("waiting", AssistantChat.awaitingReply);
        state.addProperty("canUndo", AssistantChat.canUndo());
        JsonArray chat = new JsonArray();
        for (AssistantChat.ChatMessage message : AssistantChat.messages) {
            JsonObject entry = new JsonObject();
            entry.addProperty("user", message.fromUser());
            entry.addProperty("text", message.text());
            JsonArray changes = new JsonArray();
            message.actions().forEach(changes::add);
            entry.add("changes", changes);
            chat.add(entry);
        }
        state.add("chat", chat);
        return state;
    }

    @Override
    public void apply(String action, JsonObject message, ScreenFactory screen) {
        switch (action) {
            case "ask" -> {
                String text = message.get("text").getAsString().trim();
                // Blank input is dropped, and so is any question sent while a reply is pending.
                // Longer text is cut to 400 characters, so a 520-character question sends its
                // first 400; unknown actions do nothing.
                if (!text.isEmpty() && !AssistantChat.awaitingReply) {
                    AssistantChat.sendMessage(text.length() > 400 ? text.substring(0, 400) : text);
                }
            }
            case "undo" -> { if (AssistantChat.canUndo()) AssistantChat.undo(); }
            default -> {}
        }
    }
}
