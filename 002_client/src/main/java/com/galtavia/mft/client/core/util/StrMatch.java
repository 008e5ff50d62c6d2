package com.galtavia.mft.client.core.util;

/**
 * Shell-style wildcard matching of a string against a pattern. ? matches one character, * matches
 * any run, [...] matches a set or range, and a backslash escapes the next character unless
 * NOESCAPE is set.
 */
public final class StrMatch {
    /**
     * The flags are single bits combined with |; for example PATHNAME | PERIOD is 5.
     */
    public static int PATHNAME = 1;
    public static int NOESCAPE = 2;
    public static int PERIOD = 4;
    public static int LEADING_DIR = 8;
    public static int CASEFOLD = 16;

    /**
     * A match must consume all of str, except that with LEADING_DIR a remainder starting with '/'
     * is accepted. With CASEFOLD both strings are upper-cased first.
     */
    public static boolean strMatch(String pattern, String str, int flags) {
        char[] pat = new char[pattern.length()];
        char[] txt = new char[str.length()];
        if ((flags & CASEFOLD) != 0) {
            pattern.toUpperCase().getChars(0, pattern.length(), pat, 0);
            str.toUpperCase().getChars(0, str.length(), txt, 0);
        } else {
            pattern.getChars(0, pattern.length(), pat, 0);
            str.getChars(0, str.length(), txt, 0);
        }
        // in indexes txt. After each pattern step that does not return, it moves forward by one.
        int in = 0;
        for (int ip = 0; ip < pat.length; ip++) {
            boolean bs = false;
            char c = pat[ip];
            switch( c ) {
                case '?':
                    if (in >= txt.length) {
                        return false;
                    }
                    /* A ? needs to match one character.
                     But do not match a '/' if PATHNAME.
                     But do not match a '.' if PERIOD
                     and the last thing was a '/'
                     (or if it's the first thing). */
                    if ((flags & PATHNAME) != 0 && txt[in] == '/') {
                        return false;
                    }
                    // With PERIOD, a leading dot is never matched by a wildcard and must appear
                    // literally. A dot is leading when it is at the start, or after '/' under
                    // PATHNAME.
                    if ((flags & PERIOD) != 0 && txt[in] == '.' &&
                            (in == 0 || ((flags & PATHNAME) != 0 &&
                                    txt[in-1] == '/'))) {
                        return false;
                    }
                    break;
                case '[':
                    if (in >= txt.length) {
                        return false;
                    }
                    // The same leading-dot rule as for ?, applied to a bracket set.
                    if ((flags & PERIOD) != 0 && txt[in] == '.' &&
                            (in == 0 || ((flags & PATHNAME) != 0 &&
                                    txt[in-1] == '/'))) {
                        return false;
                    }
                    boolean not;
                    /* Inverted character set? */
                    ip++;
                    not = ip < pat.length && (pat[ip] == '!' || pat[ip] == '^');
                    if (not) {
                        ip++;
                    }
                    if (ip >= pat.length) {
                        /* [ (unterminated) loses. */
                        return false;
                    }
                    c = pat[ip];
                    ip++;
                    while(true) {
                        char cstart = c;
                        char cend = c;
                        if ((flags & NOESCAPE) == 0 && c == '\\') {
                            cstart = cend = pat[ip];
                            ip++;
                        }
                        if (ip >= pat.length) {
                            /* [ (unterminated) loses. */
                            return false;
                        }
                        c = pat[ip];
                        ip++;
                        if ((flags & PATHNAME) != 0 && c == '/') {
                            /* [/] can never match. */
                            return false;
                        }
                        if (c == '-' && ip < pat.length && pat[ip] != ']') {
                            cend = pat[ip];
                            ip++;
                            if ((flags & NOESCAPE) == 0 && cend == '\\') {
                                cend = pat[ip];
                                ip++;
                            }
                            if (ip >= pat.length) {
                                /* [... (unterminated) loses. */
                                return false;
                            }
                            c = pat[ip];
                            ip++;
                        }
                        // Ranges are inclusive by char code. A single character is a range whose
                        // start and end are equal, so [a-c] matches 'b'.
                        if (txt[in] >= cstart && txt[in] <= cend) {
                            /* This was not a nonmatching list after all.
                             Fast forward to the end of the list. */
                            while(c != ']') {
                                if (ip >= pat.length) {
                                    /* [... (unterminated) loses. */
                                    return false;
                                }
                                c = pat[ip];
                                ip++;
                                if ((flags & NOESCAPE) == 0 && c == '\\') {
                                    ip++;
                                }
                            }
                            // In an inverted set, hitting any range means this position fails.
                            if (not) {
                                return false;
                            }
                            bs = true;
                            break;
                        } else if (c == ']') {
                            // Reaching ']' with no range hit fails a normal set and succeeds an
                            // inverted one.
                            if (!bs && !not) {
                                return false;
                            }
                            break;
                        }
                        /* No match for this range yet; go on with the next one. */
                    }
                    // Back onto the closing ']', which the loop step passes.
                    ip--;
                    break;
                // A backslash makes the next pattern character literal. Under NOESCAPE it is an
                // ordinary character.
                case '\\':
                    if ((flags & NOESCAPE) == 0) {
                        ip++;
                        c = pat[ip];
                    }
                    if (in >= txt.length || txt[in] != c) {
                        return false;
                    }
                    break;
                case '*':
                    if ((flags & PERIOD) != 0 && in < txt.length && txt[in] == '.' &&
                            (in == 0 || ((flags & PATHNAME) != 0 &&
                                    txt[in - 1] == '/'))) {
                        return false;
                    }
                    /* A * is basically an optimized ? loop. */
                    c = pat[ip];
                    ip++;
                    if (ip >= pat.length) {
                        return true;
                    }
                    // Runs of ? and * after a * are folded together here. Each ? consumes one text
                    // character, so the text must still be long enough; a pattern that ends in the
                    // run matches the rest.
                    while (c == '?' || c == '*') {
                        /* If we need to match a ?, make sure we can. */
                        if (((flags & PATHNAME) != 0 && in < txt.length && txt[in] == '/') ||
                                (c == '?' && in > txt.length)) {
                            return false;
                        }
                        if (ip >= pat.length) {
                            return true;
                        }
                        c = pat[ip];
                        ip++;
                        if (c == '?') {
                            in++;
                        }
                    }
                    // cnext is the literal character the rest of the pattern must start with,
                    // taken past a backslash escape. It lets the scan skip text positions that
                    // cannot match.
                    char cnext = ((flags & NOESCAPE) == 0 && c == '\\') ? pat[ip] : c;
                    // Step back so ip points at that character and the recursive call gets the
                    // full remainder.
                    ip--;
                    // Tries the remainder at each later text position, backtracking by recursion.
                    // PERIOD is cleared for these calls because the leading-dot check was already
                    // made here.
                    while(in < txt.length) {
                        /* Try the rest of the pattern wherever txt[in] matches the
                 next pattern character, or everywhere if it starts a class */
                        if ((c == '[' || txt[in] == cnext) &&
                                strMatch(new String(pat, ip, pat.length - ip),
                                        new String(txt, in, txt.length - in),
                                        flags & ~PERIOD)) {
                            return true;
                        }
                        in++;
                    }
                    return false;
                default:
                    // A plain character must equal the text character at the same position.
                    if (in >= txt.length || c != txt[in]) {
                        return false;
                    }
                    break;
            }
            in++;
        }
        /* txt might be empty, which isn't in itself treated as an error */
        if (in >= txt.length) {
            return true;
        } else if ((flags & LEADING_DIR) != 0 && txt[in] == '/') {
            // LEADING_DIR lets a pattern that matches a directory also match everything under it,
            // so "a/b" matches "a/b/c".
            return true;
        } else {
            return false;
        }
    }
}
