// Stand-in for the translation service behind the Useless Network relay: word by word from a small table, the source language found from the words.
package standin.relay;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Translator {
    private static final List<String> LANGUAGES = List.of("English", "German", "Spanish", "French", "Italian", "Portuguese", "Dutch");
    /** One meaning a row, one language a column in the order of {@link #LANGUAGES}. */
    private static final String[][] WORDS = {
            {"hello", "hallo", "hola", "bonjour", "ciao", "olá", "hallo"},
            {"bye", "tschüss", "adiós", "adieu", "addio", "adeus", "doei"},
            {"yes", "ja", "sí", "oui", "sì", "sim", "ja"},
            {"no", "nein", "no", "non", "no", "não", "nee"},
            {"thanks", "danke", "gracias", "merci", "grazie", "obrigado", "bedankt"},
            {"sorry", "entschuldigung", "perdón", "pardon", "scusa", "desculpa", "sorry"},
            {"friend", "freund", "amigo", "ami", "amico", "amigo", "vriend"},
            {"friends", "freunde", "amigos", "amis", "amici", "amigos", "vrienden"},
            {"good", "gut", "bueno", "bon", "buono", "bom", "goed"},
            {"bad", "schlecht", "malo", "mauvais", "cattivo", "mau", "slecht"},
            {"game", "spiel", "juego", "jeu", "gioco", "jogo", "spel"},
            {"world", "welt", "mundo", "monde", "mondo", "mundo", "wereld"},
            {"house", "haus", "casa", "maison", "casa", "casa", "huis"},
            {"water", "wasser", "agua", "eau", "acqua", "água", "water"},
            {"day", "tag", "día", "jour", "giorno", "dia", "dag"},
            {"night", "nacht", "noche", "nuit", "notte", "noite", "nacht"},
            {"here", "hier", "aquí", "ici", "qui", "aqui", "hier"},
            {"help", "hilfe", "ayuda", "aide", "aiuto", "ajuda", "hulp"},
            {"where", "wo", "dónde", "où", "dove", "onde", "waar"},
            {"come", "komm", "ven", "viens", "vieni", "vem", "kom"},
            {"i", "ich", "yo", "je", "io", "eu", "ik"},
            {"you", "du", "tú", "tu", "tu", "tu", "jij"},
            {"is", "ist", "es", "est", "è", "é", "is"},
            {"and", "und", "y", "et", "e", "e", "en"},
            {"my", "mein", "mi", "mon", "mio", "meu", "mijn"},
            {"love", "liebe", "amor", "amour", "amore", "amor", "liefde"},
            {"win", "gewinnen", "ganar", "gagner", "vincere", "ganhar", "winnen"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private Translator() {}

    /** Puts into {@code reply} the {@code text} in the language {@code lang}, or an error for a language the table lacks. */
    static void answer(String text, String lang, JsonObject reply) {
        int to = LANGUAGES.indexOf(lang), from = detect(text);
        if (to < 0) {
            reply.addProperty("error", "Translation into " + lang + " is not available on this server");
        } else {
            reply.addProperty("text", from < 0 ? text : translate(text, from, to));
        }
    }

    /** The language whose column holds most of the text's words (the first of a tie); -1 when none is known. */
    private static int detect(String text) {
        int[] hits = new int[LANGUAGES.size()];
        Matcher words = WORD.matcher(text.toLowerCase(Locale.ROOT));
        while (words.find()) {
            for (String[] row : WORDS) {
                for (int lang = 0; lang < hits.length; lang++) {
                    if (row[lang].equals(words.group())) hits[lang]++;
                }
            }
        }
        int best = -1;
        for (int lang = 0; lang < hits.length; lang++) {
            if (hits[lang] > 0 && (best < 0 || hits[lang] > hits[best])) best = lang;
        }
        return best;
    }

    /** Each known word of the source language replaced by the target's, its capital kept; other words and the rest stay. */
    private static String translate(String text, int from, int to) {
        return WORD.matcher(text).replaceAll(word -> {
            String lower = word.group().toLowerCase(Locale.ROOT);
            for (String[] row : WORDS) {
                if (row[from].equals(lower)) {
                    String out = Character.isUpperCase(word.group().charAt(0)) ? Character.toUpperCase(row[to].charAt(0)) + row[to].substring(1) : row[to];
                    return Matcher.quoteReplacement(out);
                }
            }
            return Matcher.quoteReplacement(word.group());
        });
    }
}
