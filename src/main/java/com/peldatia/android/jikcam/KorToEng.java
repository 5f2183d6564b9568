package com.peldatia.android.jikcam;

/**
 * Shows Korean text in Latin letters: each Hangul syllable becomes its Revised Romanization.
 */
public class KorToEng {
    private static final int HANGUL_BEGIN = 0xAC00;
    private static final int HANGUL_END = 0xD7A3;

    private static final String[] INITIAL = { "g", "kk", "n", "d", "tt", "r", "m", "b", "pp", "s", "ss", "", "j", "jj",
            "ch", "k", "t", "p", "h" };
    private static final String[] MEDIAL = { "a", "ae", "ya", "yae", "eo", "e", "yeo", "ye", "o", "wa", "wae", "oe", "yo",
            "u", "wo", "we", "wi", "yu", "eu", "ui", "i" };
    private static final String[] FINAL = { "", "k", "k", "k", "n", "n", "n", "t", "l", "k", "m", "l", "l", "l", "p", "l",
            "m", "p", "p", "t", "t", "ng", "t", "t", "k", "t", "p", "t" };

    /**
     * Characters other than Hangul syllables stay as they are. With isAuthor (a person's name) every
     * word starts with a capital letter.
     */
    public static String convert(String text, boolean isAuthor) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
                int code = c - HANGUL_BEGIN;
                builder.append(INITIAL[code / 588]).append(MEDIAL[(code % 588) / 28]).append(FINAL[code % 28]);
            } else {
                builder.append(c);
            }
        }
        if (isAuthor) {
            for (int i = 0; i < builder.length(); i++) {
                if (i == 0 || !Character.isLetterOrDigit(builder.charAt(i - 1))) {
                    builder.setCharAt(i, Character.toUpperCase(builder.charAt(i)));
                }
            }
        }
        return builder.toString();
    }
}
