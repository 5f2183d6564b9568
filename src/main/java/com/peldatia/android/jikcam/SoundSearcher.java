package com.peldatia.android.jikcam;

/**
 * Finds a search text in a value, where a Hangul initial consonant (ㄱ, ㄴ, ... ㅎ) in the search
 * matches any syllable that begins with it.
 */
public class SoundSearcher {
    private static final char HANGUL_BEGIN = 0xAC00;
    private static final char HANGUL_END = 0xD7A3;

    /** the initial consonants in syllable order */
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    public static boolean matchString(String value, String search) {
        if (value == null || search == null) {
            return false;
        }
        for (int start = 0; start + search.length() <= value.length(); start++) {
            int i = 0;
            while (i < search.length() && matchChar(value.charAt(start + i), search.charAt(i))) {
                i++;
            }
            if (i == search.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char value, char search) {
        int initial = INITIALS.indexOf(search);
        if (initial >= 0 && value >= HANGUL_BEGIN && value <= HANGUL_END) {
            return (value - HANGUL_BEGIN) / 588 == initial;
        }
        return value == search;
    }
}
