/*
 * Finds web links and bracketed IPv6 literals in free text and gathers them into a
 * PackageNameIndex. It also has small helpers for CRC32 checksums, word counts and a phone-number
 * test. extractLinks is the main path. It first turns invisible spaces and fullwidth colons into
 * plain characters. It then adds IPv6 candidates that pass the boundary, adjacency and InetAddress
 * checks. Finally it walks the caller's link pattern: it cleans each match's group 3 host, keeps
 * it if it is an allowed server name or looks like a domain, drops email addresses and IBAN-shaped
 * tokens, and records the link together with a lowercased, cleaned form.
 */
package app.device;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class LinkExtractor {
    private static final String[] SCHEMES = {"https://", "http://", "ftp://", "rtsp://"};
    /**
     * extractLinks replaces each char code listed here with an ASCII space before any matching. As
     * a result, neither the IPv6 scan nor linkPattern ever sees these characters.
     */
    private static final int[] INVISIBLE_CHARS = {8192, 8193, 8194, 8195, 8196, 8197, 8198, 8200, 8201, 8202, 8232, 8203, 8204, 8205, 8287, 12288};
    /**
     * Used only by looksLikeIban, on an uppercased first label. It needs two letters and two
     * digits, then a lookahead for 9 to 30 more alphanumerics (each optionally led by a space or
     * hyphen) up to the end, then 2 to 7 groups of 3 to 5 with an optional 1-to-3 tail. Example:
     * AB12CDEF34567890 can split as AB12 + CDEF + 3456 + 7890, so it matches.
     */
    private static final Pattern IBAN_PATTERN = Pattern.compile("^([A-Z]{2}[ \\-]?[0-9]{2})(?=(?:[ \\-]?[A-Z0-9]){9,30}$)((?:[ \\-]?[A-Z0-9]{3,5}){2,7})([ \\-]?[A-Z0-9]{1,3})?$");
    /**
     * The pattern matches only bracketed IPv6 literals, with
     * an optional zone suffix.
     */
    private static Pattern IPV6_PATTERN = Pattern.compile("\\[((?:(?:[0-9a-fA-F]{1,4}):){7}(?:(?:[0-9a-fA-F]{1,4})|:)|(?:(?:[0-9a-fA-F]{1,4}):){6}(?:((?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])[.]){3}(?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])|:(?:[0-9a-fA-F]{1,4})|:)|(?:(?:[0-9a-fA-F]{1,4}):){5}(?::((?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])[.]){3}(?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])|(:(?:[0-9a-fA-F]{1,4})){1,2}|:)|(?:(?:[0-9a-fA-F]{1,4}):){4}(?:(:(?:[0-9a-fA-F]{1,4})){0,1}:((?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])[.]){3}(?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])|(:(?:[0-9a-fA-F]{1,4})){1,3}|:)|(?:(?:[0-9a-fA-F]{1,4}):){3}(?:(:(?:[0-9a-fA-F]{1,4})){0,2}:((?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])[.]){3}(?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])|(:(?:[0-9a-fA-F]{1,4})){1,4}|:)|(?:(?:[0-9a-fA-F]{1,4}):){2}(?:(:(?:[0-9a-fA-F]{1,4})){0,3}:((?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])[.]){3}(?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])|(:(?:[0-9a-fA-F]{1,4})){1,5}|:)|(?:(?:[0-9a-fA-F]{1,4}):){1}(?:(:(?:[0-9a-fA-F]{1,4})){0,4}:((?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])[.]){3}(?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])|(:(?:[0-9a-fA-F]{1,4})){1,6}|:)|(?::((?::(?:[0-9a-fA-F]{1,4})){0,5}:((?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])[.]){3}(?:1[0-9][0-9]|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])|(?::(?:[0-9a-fA-F]{1,4})){1,7}|:)))(%[0-9a-zA-Z-.:]{1,})?\\]", Pattern.CASE_INSENSITIVE);

    /**
     * Feeds the domains in sorted order, so the CRC32 does not depend on the set's iteration
     * order. An empty set gives 0, and the bytes come from the platform default charset.
     */
    public static long computeChecksum(Set<String> domains) {
        int domainCount = domains.size();
        if (domainCount == 0) {
            return 0L;
        }
        List<String> sortedDomains = new ArrayList<>(domains);
        Collections.sort(sortedDomains);
        CRC32 crc = new CRC32();
        for (String domain : sortedDomains) {
            crc.update(domain.getBytes());
        }
        return crc.getValue();
    }

    /**
     * Computes the CRC32 of the text's default-charset bytes. Null and empty text both give 0,
     * which is also CRC32's value for no input.
     */
    public static long crc32(String text) {
        if (text == null || text.length() == 0) {
            return 0L;
        }
        CRC32 crc = new CRC32();
        crc.update(text.getBytes());
        return crc.getValue();
    }

    /**
     * Splits on StringTokenizer's default delimiters (space, tab, newline, carriage return, form
     * feed). So "a  b\tc" gives 3, and a string of only spaces gives 0.
     */
    public static int countWords(String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        StringTokenizer st = new StringTokenizer(text);
        return st.countTokens();
    }

    /**
     * Builds a fresh index on every call; null or empty text returns it empty. serverNamePattern
     * and safePackageList decide which hosts count, and group 3 of linkPattern must capture the
     * host part of a match.
     */
    public static PackageNameIndex extractLinks(Pattern linkPattern, Pattern serverNamePattern, PackageFilter safePackageList, String text) {
        PackageNameIndex links = new PackageNameIndex();
        if (text == null || text.length() == 0) {
            return links;
        }
        for (int c : INVISIBLE_CHARS) {
            text = text.replace((char) c, ' ');
        }
        // Fullwidth colon becomes an ASCII colon followed by a space
        String normalizedText = text.replace(String.valueOf((char) 65306), ": ");
        // IPv6 literals go in first, through addPackage rather than addMapping, so they skip the
        // host checks below.
        Set<String> ipAddresses = extractIpAddresses(normalizedText);
        for (String ipAddress : ipAddresses) {
            links.addPackage(ipAddress);
        }
        Matcher m = linkPattern.matcher(normalizedText);
        while (m.find()) {
            // Matches in which group 3 did not take part are skipped.
            String domainWithWww = m.group(3);
            if (domainWithWww != null) {
                String rawLink = m.group(0);
                if (rawLink != null) {
                    String cleanedDomain = cleanLink(domainWithWww, rawLink);
                    String cleanedLink = rawLink.replace(domainWithWww, cleanedDomain);
                    String domain = cleanedDomain.toLowerCase();
                    // The allowed-host test runs first, and isDomainLike is asked only when it
                    // fails. So a host that serverNamePattern accepts never depends on
                    // safePackageList.
                    boolean isAllowedHost = isAllowedHost(serverNamePattern, domain);
                    boolean isDomainLike = false;
                    if (!isAllowedHost && isDomainLike(safePackageList, domain, cleanedLink)) {
                        isDomainLike = true;
                    }
                    if (isAllowedHost || isDomainLike) {
                        if (!isPartOfEmail(linkPattern, m, normalizedText, cleanedLink) || containsScheme(domain) || containsWww(cleanedDomain)) {
                            // Skipped only when all three hold: the host passed as domain-like,
                            // the link is nothing but the host, and its first label looks like an
                            // IBAN. For example, a bare ab12cdef34567890.xy accepted as
                            // domain-like is dropped.
                            if (!isDomainLike || !cleanedDomain.equals(cleanedLink) || !looksLikeIban(cleanedDomain)) {
                                String resultLink = stripSchemePrefix(cleanedLink);
                                String normalizedLink = cleanText(resultLink.replace(cleanedDomain, domain));
                                links.addMapping(resultLink, normalizedLink);
                            }
                        }
                    }
                }
            }
        }
        return links;
    }

    public static String extractDomain(Pattern linkPattern, String text) {
        Matcher m = linkPattern.matcher(text);
        if (!m.find()) {
            return null;
        }
        String domain = m.group(3);
        if (domain == null) {
            return null;
        }
        if (domain.startsWith("www.")) {
            return domain.substring("www.".length());
        }
        return domain;
    }

    /**
     * Matches when the whole text is one or more digit runs, each optionally surrounded by '+',
     * '-', whitespace and parentheses. "+1 (555) 010-0000" passes. "555-abc" fails because letters
     * are not allowed, and "" fails because at least one digit is needed.
     */
    public static boolean isPhoneNumber(String text) {
        if (text == null) {
            return false;
        }
        return text.matches("^([-+\\s)(]*[0-9]+[-+\\s)(]*)+$");
    }

    public static Set<String> extractDomains(Pattern linkPattern, Pattern serverNamePattern, PackageFilter safePackageList, String text) {
        return extractLinks(linkPattern, serverNamePattern, safePackageList, text).getValues();
    }

    /**
     * Rejects a candidate shorter than two chars, or one that starts with a single ':' rather than
     * "::". Also rejects one whose preceding char in the text is a hex digit, since it would then
     * be the tail of a longer hex run. A match at offset 0 has no preceding char and passes.
     */
    private static boolean isBoundaryValid(Candidate currentMatch, String text) {
        if (currentMatch.text.length() < 2) {
            return false;
        }
        char firstChar = currentMatch.text.charAt(0);
        char secondChar = currentMatch.text.charAt(1);
        if (firstChar == ':' && secondChar != ':') {
            return false;
        }
        int startIndex = currentMatch.start - 1;
        if (startIndex < 0) {
            return true;
        }
        char previousChar = text.charAt(startIndex);
        return !isHexDigit(previousChar);
    }

    private static boolean isEmailLike(Matcher m, String text) {
        int startIndex = m.start();
        if (startIndex > 0 && text.charAt(startIndex - 1) == '@') {
            return true;
        }
        int endIndex = m.end();
        return endIndex < text.length() && text.charAt(endIndex) == '@';
    }

    /**
     * Accepts ASCII hex digits only; fullwidth and other Unicode digits return false.
     */
    private static boolean isHexDigit(char ch) {
        boolean zero_nine = ch >= '0' && ch <= '9';
        boolean a_f = ch >= 'a' && ch <= 'f';
        boolean A_F = ch >= 'A' && ch <= 'F';
        return zero_nine || a_f || A_F;
    }

    /**
     * The top-level label counts if safePackageList accepts it. It also counts if the link
     * contains a scheme and the label is under 64 chars.
     */
    private static boolean isKnownDomain(PackageFilter safePackageList, String rawLink, String domain) {
        return safePackageList.matches(domain) || (containsScheme(rawLink) && domain.length() < 64);
    }

    /**
     * Searches anywhere in the text, not just at the start, and is case-sensitive.
     */
    private static boolean containsScheme(String link) {
        for (String scheme : SCHEMES) {
            if (link.contains(scheme)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsWww(String link) {
        return link.contains("www.");
    }

    private static int countChar(String text, char ch) {
        int len = text.length();
        int cnt = 0;
        for (int i = 0; i < len; i++) {
            char test = text.charAt(i);
            if (test == ch) {
                cnt++;
            }
        }
        return cnt;
    }

    private static boolean isDomainLike(PackageFilter safePackageList, String linkWithPrefix, String rawLink) {
        if (linkWithPrefix.length() < 4) {
            return false;
        }
        String[] domains = linkWithPrefix.split("\\.");
        if (domains.length < 2) {
            return false;
        }
        if (linkWithPrefix.startsWith("www.") && domains.length > 2) {
            return true;
        }
        return isKnownDomain(safePackageList, rawLink, domains[domains.length - 1]);
    }

    private static String cleanLink(String domainWithWww, String rawLink) {
        if (startsWithScheme(rawLink)) {
            return domainWithWww;
        }
        if (containsScheme(domainWithWww)) {
            return stripBeforeScheme(domainWithWww);
        }
        return stripWwwPrefix(domainWithWww, rawLink);
    }

    private static boolean startsWithScheme(String rawLink) {
        for (String scheme : SCHEMES) {
            if (rawLink.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    private static String stripSchemePrefix(String rawLink) {
        int schemeIndex = indexOfScheme(rawLink);
        return schemeIndex != -1 ? rawLink.substring(schemeIndex) : rawLink;
    }

    private static String stripWwwPrefix(String domainWithWww, String rawLink) {
        int wwwIndex = domainWithWww.indexOf("www.");
        if (wwwIndex <= 0) {
            return domainWithWww;
        }
        if (wwwIndex == 1) {
            char firstChar = domainWithWww.charAt(0);
            if (isEmoji(firstChar)) {
                return domainWithWww.substring(1);
            }
        } else if (wwwIndex == 2) {
            char secondChar = domainWithWww.charAt(1);
            char firstChar = domainWithWww.charAt(0);
            if (isEmoji(firstChar) && isEmoji(secondChar)) {
                return domainWithWww.substring(2);
            }
        }
        if (wwwIndex >= 2) {
            char highChar = domainWithWww.charAt(wwwIndex - 2);
            char lowChar = domainWithWww.charAt(wwwIndex - 1);
            if (Character.isHighSurrogate(highChar) && Character.isLowSurrogate(lowChar)) {
                domainWithWww = domainWithWww.substring(wwwIndex);
            }
        }
        return domainWithWww;
    }

    /**
     * Marks for removal both members of any neighbouring pair where the second starts exactly
     * where the first ends. Also marks any candidate that shouldSkip rejects. Returns the
     * remaining texts as a set, so duplicate addresses collapse, and changes the caller's list in
     * place. Example: [1::23] at 0 and [1::24] at 7 touch, so both go.
     */
    private static Set<String> filterCandidates(ArrayList<Candidate> candidates, String text) {
        if (candidates.size() == 0) {
            return new HashSet();
        }
        HashSet<Candidate> toRemove = new HashSet<>();
        int i = 0;
        while (i < candidates.size()) {
            Candidate current = candidates.get(i);
            int nextIndex = i + 1;
            if (nextIndex < candidates.size()) {
                Candidate next = candidates.get(nextIndex);
                if (isAdjacent(current, next)) {
                    toRemove.add(current);
                    toRemove.add(next);
                }
            }
            if (shouldSkip(text, current)) {
                toRemove.add(current);
            }
            i = nextIndex;
        }
        candidates.removeAll(toRemove);
        return toStringSet(candidates);
    }

    /**
     * Keeps each string for which InetAddress.getByName does not throw UnknownHostException; the
     * address it returns is discarded.
     */
    private static Set<String> keepResolvable(Set<String> candidates) {
        Set<String> onlyValid = new HashSet<>();
        for (String candidate : candidates) {
            try {
                InetAddress.getByName(candidate);
                onlyValid.add(candidate);
            } catch (UnknownHostException e) {
            }
        }
        return onlyValid;
    }

    /**
     * Trims, removes every \p{C} char (controls, format chars, surrogates and other non-printing
     * code points), then removes one trailing '/'. So "a.com//" becomes "a.com/", and emoji
     * written as surrogate pairs disappear.
     */
    private static String cleanText(String text) {
        String clean = text.trim().replaceAll("\\p{C}", "");
        if (clean.endsWith("/")) {
            return clean.substring(0, clean.length() - 1);
        }
        return clean;
    }

    private static int indexOfScheme(String text) {
        int len = text.length();
        for (String scheme : SCHEMES) {
            int idx = text.indexOf(scheme);
            if (idx != -1 && idx < len) {
                len = idx;
            }
        }
        if (len != text.length()) {
            return len;
        }
        return -1;
    }

    private static HashSet<String> toStringSet(ArrayList<Candidate> domains) {
        HashSet<String> out = new HashSet<>();
        for (Candidate d : domains) {
            out.add(d.text);
        }
        return out;
    }

    private static String stripBeforeScheme(String link) {
        for (String scheme : SCHEMES) {
            if (link.contains(scheme)) {
                link = link.substring(link.indexOf(scheme));
                break;
            }
        }
        return link;
    }

    /**
     * Two candidates touch when b begins at the offset just past a's last char, with nothing
     * between them.
     */
    private static boolean isAdjacent(Candidate a, Candidate b) {
        return b.start == a.start + a.text.length();
    }

    /**
     * A link containing '/' is never taken for an email. With zero, or two or more, fullwidth at
     * signs, the '@' neighbour test runs on the original match.
     */
    private static boolean isPartOfEmail(Pattern linkPattern, Matcher m, String text, String rawLink) {
        if (rawLink.contains("/")) {
            return false;
        }
        // A single fullwidth at sign is treated as an ASCII '@'
        int matchCount = countChar(text, (char) 65312);
        // When the text holds exactly one fullwidth at sign, the match found from m's start in the
        // corrected text is checked.
        if (matchCount == 1) {
            String fixedText = text.replace((char) 65312, '@');
            Matcher fixedMatcher = linkPattern.matcher(fixedText);
            // If the corrected text has no match from that offset on, the link is not treated as
            // an email.
            if (fixedMatcher.find(m.start())) {
                return isEmailLike(fixedMatcher, fixedText);
            }
            return false;
        }
        return isEmailLike(m, text);
    }

    private static boolean shouldSkip(String text, Candidate currentMatch) {
        return hasPortSuffix(currentMatch, text) || !isBoundaryValid(currentMatch, text);
    }

    /**
     * True when at least two chars follow the candidate and they are ':' then a hex digit. So
     * "[1::23]:8" is dropped, while "[1::23]:" at the end of the text passes this test.
     */
    private static boolean hasPortSuffix(Candidate currentMatch, String text) {
        int len = text.length();
        if (len < currentMatch.start + currentMatch.text.length() + 2) {
            return false;
        }
        int idx = currentMatch.start + currentMatch.text.length();
        return text.charAt(idx) == ':' && isHexDigit(text.charAt(idx + 1));
    }

    /**
     * Uppercases the first dot-separated label and requires 15 to 41 chars before IBAN_PATTERN
     * runs. A token made only of dots splits into no labels and returns false.
     */
    private static boolean looksLikeIban(String token) {
        String[] labels = token.split("\\.");
        if (labels.length == 0) {
            return false;
        }
        String first = labels[0].toUpperCase();
        int length = first.length();
        if (length < 15 || length > 41) {
            return false;
        }
        Matcher matcher = IBAN_PATTERN.matcher(first);
        return matcher.find();
    }

    /**
     * Collects bracketed IPv6 matches with their offsets and drops those under 7 chars, so "[::1]"
     * (5 chars) is ignored. filterCandidates and keepResolvable then prune the rest. find yields
     * the offsets in text order, which the neighbour test in filterCandidates relies on.
     */
    public static Set<String> extractIpAddresses(String text) {
        Matcher m = IPV6_PATTERN.matcher(text);
        ArrayList<Candidate> addrs = new ArrayList<>();
        while (m.find()) {
            String address = m.group();
            if (address != null && address.length() >= 7) {
                addrs.add(new Candidate(address, m.start()));
            }
        }
        return keepResolvable(filterCandidates(addrs, text));
    }

    /**
     * Hosts over 15 chars are rejected first, and "localhost" is always accepted. Otherwise
     * serverNamePattern only has to match somewhere inside the host, not the whole of it.
     */
    public static boolean isAllowedHost(Pattern serverNamePattern, String host) {
        if (host.length() > 15) {
            return false;
        }
        if ("localhost".equals(host)) {
            return true;
        }
        Matcher matcher = serverNamePattern.matcher(host);
        return matcher.find();
    }

    /**
     * Works on one UTF-16 char, so codePointAt returns that char's own value. That value is
     * compared with fixed code ranges and one single code.
     */
    private static boolean isEmoji(char ch) {
        char[] input = {ch};
        int code = Character.codePointAt(input, 0);
        return (code >= 128512 && code <= 128591) || ((code >= 127744 && code <= 128511) || ((code >= 129280 && code <= 129535) || ((code >= 129648 && code <= 129791) || ((code >= 688 && code <= 767) || ((code >= 768 && code <= 879) || ((code >= 8192 && code <= 8303) || code == 180))))));
    }

    /**
     * An IPv6 candidate: the matched text and the offset where it starts in the scanned text. It
     * has no equals or hashCode, so HashSet and removeAll compare candidates by identity.
     */
    private static class Candidate {
        public final int start;
        public final String text;

        public Candidate(String text, int start) {
            this.text = text;
            this.start = start;
        }
    }
}
