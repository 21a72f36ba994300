package com.seltelor.lazymediadeluxe.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Набор статических методов для безопасной работы со строками и различными видами их обработки.
 */
public class StringUtils {

    /**
     * Возвращает пустую строку, если исходное значение равно null.
     * @param value исходная строка
     * @return исходная строка либо пустая строка, если исходная равна null
     */
    public static String nullToEmpty(String value) {
        if (value == null)
            value = "";
        return value;
    }

    /**
     * Обрезает строку в первом найденном месте символа, присутствующего в разделителях.
     *
     * @param text исходная строка
     * @param breakerSymbols строка с символами-разделителями
     * @return обрезанная строка
     */
    public static String cutAtAnyOf(String text, String breakerSymbols) {
        String result = text;
        // Returns text unchanged when no breaker is found; e.g. ("a?b#c", "?#") gives "a".
        for (int i = 0; i < text.length(); i++) {
            if (breakerSymbols.indexOf(text.charAt(i)) > -1) {
                result = text.substring(0, i);
                break;
            }
        }
        return result;
    }

    /**
     * Возвращает исходную строку, предварительно "починив" её для возможности работы с ней
     * в качестве адреса веб-ссылки.
     *
     * @param url адрес ссылки
     * @return адрес ссылки, пригодный к использованию
     */
    public static String normalizeUrl(String url) {
        if (url.startsWith("//"))
            url = url.replaceFirst("//", "http://");
        if (url.startsWith("/"))
            url = url.replaceFirst("/", "http://");
        return url;
    }

    /**
     * Если указанная строка не начинается с http, https, либо других протоколов, то дополняет
     * ее протоколом и хостом из первого аргумента, иначе возвращает исходное значение аргумента.
     *
     * @param baseUrl базовый адрес страницы, содержащей данную ссылку
     * @param someUrl какая-то ссылка
     * @return абсолютная ссылка
     */
    public static String resolveUrl(String baseUrl, String someUrl) {
        if (!isHttpUrl(someUrl)) {
            // это относительная ссылка
            String temp = baseUrl.replace("://", "{!}");
            int indexOfLeftSlash = temp.indexOf("/");
            if (indexOfLeftSlash > -1) {
                baseUrl = temp.substring(0, indexOfLeftSlash).replace("{!}", "://");
            }
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }
            if (someUrl.startsWith("/"))
                someUrl = someUrl.substring(1);
            return baseUrl + someUrl;
        }
        return someUrl;
    }

    public static boolean isHttpUrl(String url) {
        // Prefix match only, so "https" and "ftps" links also count as absolute.
        return url.startsWith("http") || url.startsWith("ftp") || url.startsWith("torrent") || url.startsWith("udp");
    }

    public static String appendPathIfRelative(String baseUrl, String someUrl) {
        if (!someUrl.startsWith("http")) {
            return baseUrl + someUrl;
        }
        return someUrl;
    }
    /**
     * Возвращает все символы строки, которые находятся между первой искомой строкой и последующей
     * искомой строкой.
     *
     * @param text исходная строка
     * @param startDelimiter левый разделитель (не включается в результат)
     * @param endDelimiter правый разделитель (не включается в результат)
     */
    public static String substringBetween(String text, String startDelimiter, String endDelimiter) {
        String result = "";
        int position = text.indexOf(startDelimiter);
        if (position > -1) {
            // When endDelimiter is missing, everything after startDelimiter is returned. For
            // example, ("x [ y ] z", "[", "]") gives "y".
            result = text.substring(position + startDelimiter.length(), text.length()).trim();

            position = result.indexOf(endDelimiter);
            if (position > -1) {
                result = result.substring(0, position).trim();
            }
        }
        return result;
    }

    /**
     * Возвращает расширение файла
     * @param path - абсолютный адрес файла
     * @return строкове значение расширения файла без разделительной точки
     */
    public static String getFileExtension(String path) {
        String result = "";
        // Uses the last dot anywhere in the path, e.g. "/v/Movie.MKV" gives "mkv"; a path with no
        // dot gives "".
        int position = path.lastIndexOf('.');
        if (position > -1) {
            result = path.substring(position + 1, path.length()).trim().toLowerCase();
        }
        return result;
    }

    public static String getFileName(String path) {
        int position = path.lastIndexOf('/');
        if (position > -1)
            return path.substring(position + 1, path.length()).trim();
        return path;
    }

    /**
     * Возвращает строку с префиксом и суффиксом, а если суффикс пустой,
     * то возвращает null.
     *
     * @param text исходная строка
     * @param prefix префикс
     * @param suffix суффикс
     * @return оработанная строка либо null, если суффикс пустой
     */
    public static String joinWithAffixes(String text, String prefix, String suffix) {
        // Returns null when the suffix is empty, even if text is not; the prefix is optional.
        if (!TextUtils.isEmpty(suffix)) {
            if (!TextUtils.isEmpty(prefix)) {
                text = prefix.concat(text).concat(suffix);
            } else {
                text = text.concat(suffix);
            }
            return text;
        }
        return null;
    }

    public static int indexOfAny(String sourceText, String testChars) {
        if (!TextUtils.isEmpty(testChars)) {
            for (int index = 0; index < testChars.length(); index++) {
                // Returns the position of the first test character found, in testChars order, not
                // the earliest position in sourceText. For example, ("a,b;c", ";,") gives 3.
                int pos = sourceText.indexOf(testChars.charAt(index));
                if (pos > -1)
                    return pos;
            }
        }
        return -1;
    }

    public static String joinNonEmpty(String delimiter, String... values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                if (builder.length() > 0)
                    builder.append(delimiter);
                builder.append(value);
            }
        }
        return builder.toString();
    }

    public static String removeAll(String sourceText, String... splitters) {
        String result = sourceText;
        for (String splitter : splitters) {
            // Empty splitters are skipped, and the rest are removed in the order given.
            if (!TextUtils.isEmpty(splitter)) {
                result = result.replace(splitter, "");
            }
        }
        return result;
    }

    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        // Returns an empty string, never null, when all values are empty.
        return "";
    }

    public static String joinWithDot(String... values) {
        return joinNonEmpty(".", values);
    }

    public static String repeat(String value, int count) {
        StringBuilder builder = new StringBuilder(value);
        // A count below 2 still yields one copy; ("ab", 3) gives "ababab".
        for (int i = 0; i < count - 1; i++) {
            builder.append(value);
        }
        return builder.toString();
    }

    public static String[] getStrings(Context context, int[] ids) {
        String[] results = new String[ids.length];
        for (int index = 0; index < ids.length; index++) {
            results[index] = context.getString(ids[index]);
        }
        return results;
    }

    public static String capitalize(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.substring(0, 1).toUpperCase().concat(text.substring(1));
        }
        return text;
    }

    /**
     * Разбирает ссылку-шаблон, где между первым startSymbol и последним endSymbol перечислены
     * значения через delimiter, в пары (значение, ссылка с цифрами значения на месте перечня).
     */
    public static ArrayList<Pair<String, String>> parseTemplatedPairs(String originalHref, char startSymbol, char endSymbol, String delimiter) {
        ArrayList<Pair<String, String>> results = new ArrayList<>();
        int startPosition = originalHref.indexOf(startSymbol);
        int endPosition = originalHref.lastIndexOf(endSymbol);
        if (startPosition > -1 && endPosition > -1) {
            // Uses the first startSymbol and the last endSymbol. For example, "s/[e1,e2]/v" with
            // '[', ']' and "," gives ("e1", "s/1/v") and ("e2", "s/2/v").
            String templateContent = originalHref.substring(startPosition + 1, endPosition);
            String template = originalHref.substring(0, startPosition).concat("{}").concat(originalHref.substring(endPosition + 1));

            // The delimiter is a regular expression, so characters like "|" or "." need escaping.
            String[] splittedTemplate = templateContent.split(delimiter);
            for (String key : splittedTemplate) {
                if (!TextUtils.isEmpty(key)) {
                    // A key with no digits produces a link with the placeholder replaced by an
                    // empty string.
                    String value = template.replace("{}", StringUtils.keepDigits(key));
                    results.add(Pair.create(key, value));
                }
            }
        }
        return results;
    }

    /**
     * Кодировка строки в формате UTF-8 для последущего использования в адресе ссылки
     *
     * @return UTF-8 строка
     */
    public static String urlEncode(String value) {
        // Uri.encode percent-encodes the UTF-8 bytes and leaves letters, digits and "_-!.~'()*"
        // unchanged.
        return Uri.encode(value);
    }

    /**
     * Заменяет русские буквы на процентную запись их кодов в кодировке Cp1251
     */
    public static String encodeCp1251Percent(String value) {
        String result = "";
        for (int i = 0; i < value.length(); i++) {
            char letter = value.charAt(i);
            String rus = "АаБбВвГгДдЕеЁёЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя";
            String eng = "C0E0C1E1C2E2C3E3C4E4C5E5A8B8C6E6C7E7C8E8C9E9CAEACBEBCCECCDEDCEEECFEFD0F0D1F1D2F2D3F3D4F4D5F5D6F6D7F7D8F8D9F9DAFADBFBDCFCDDFDDEFEDFFF";
            // Each letter's index in rus selects two hex characters of eng, e.g. index 5 takes
            // characters 10 and 11. Anything not in rus is copied unchanged.
            int pos = rus.indexOf(value.charAt(i));
            if (pos > -1) {
                result += "%" + eng.substring(pos * 2, pos * 2 + 2);
            } else {
                result += letter;
            }
        }
        return result;
    }

    /**
     * Исправление битой кодировки
     */
    public static String fixEncoding(String value) {
        String result = value;
        try {
            // Re-reads text that was decoded as Cp1251 but was really UTF-8. A U+FFFD in the
            // result means the bytes were not valid UTF-8, so the original is kept.
            String fixed = new String(value.getBytes("Cp1251"), "UTF-8");
            if (!fixed.contains("\uFFFD")) {
                result = fixed;
            }
        } catch (UnsupportedEncodingException nsenc) {
            nsenc.printStackTrace();
        }
        return result;
    }

    /**
     * Метод возвращает в исходной строке только символы, являющиеся буквами
     * @return новое значение с только буквенными символами
     */
    public static String keepLetters(String value) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char letter = value.charAt(i);
            if (Character.isLetter(letter)) {
                letters.append(letter);
            }
        }
        return letters.toString();
    }

    /**
     * Метод возвращает в исходной строке только символы, являющиеся цифрами, точками и запятыми
     * @return новое значение с только цифровыми символами, точками и запятыми
     */
    public static String keepDigits(String value) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char letter = value.charAt(i);
            // Dots and commas are kept for decimals, e.g. "1,5 GB" gives "1,5"; Character.isDigit
            // also accepts non-ASCII digits.
            if (Character.isDigit(letter) || letter == '.' || letter == ',') {
                digits.append(letter);
            }
        }
        return digits.toString();
    }

    public static HashSet<String> splitToSet(String value, String delimiter) {
        HashSet<String> output = new HashSet<>();
        if (!TextUtils.isEmpty(value)) {
            // The delimiter is a regular expression. Empty pieces are dropped, and the set loses
            // both duplicates and order.
            String[] splitted = value.split(delimiter);
            for (String next : splitted) {
                if (!TextUtils.isEmpty(next)) {
                    output.add(next);
                }
            }
        }
        return output;
    }

    public static ArrayList<String> splitToList(String value, String delimiter) {
        ArrayList<String> output = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            // Unlike splitToSet, order and duplicates are kept.
            String[] splitted = value.split(delimiter);
            for (String next : splitted) {
                if (!TextUtils.isEmpty(next)) {
                    output.add(next);
                }
            }
        }
        return output;
    }

    /**
     * Метод возвращает количество вхождений некоторого искомого символа в строке
     *
     * @param sample исходная строка
     * @param pattern искомый символ
     * @return количество вхождений символа в строке
     */
    public static int countChar(String sample, char pattern) {
        int count = 0;
        for (int i = 0; i < sample.length(); i++) {
            if (sample.charAt(i) == pattern) {
                count++;
            }
        }
        return count;
    }

    /**
     * Возвращает длину последовательности, разделенной указанным символом
     *
     * @param text исходная строка
     * @param splitter разделяющий символ
     * @return длина последовательности, разделенной указанным символом
     */
    public static int countSegments(String text, char splitter) {
        int count = 0;
        if (!TextUtils.isEmpty(text)) {
            // Empty or null text gives 0, otherwise the separator count plus one; "a,b,c" gives 3
            // and "abc" gives 1.
            count = countChar(text, splitter);
            if (count > 0) count += 1;
            else count = 1;
        }
        return count;
    }

    public static String encodeBase64(String text) {
        byte[] bytes = {};
        try {
            bytes = StringUtils.nullToEmpty(text).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // Null text is encoded as an empty byte array. Flag 0 is Base64.DEFAULT, which wraps
            // lines and ends with a newline.
            return Base64.encodeToString(bytes, 0);
        }
    }

    public static String decodeBase64(String text) {
        byte[] bytes = Base64.decode(text, 0);
        String fixedText = "";
        try {
            fixedText = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            return fixedText;
        }
    }

    public static int parseIntOr(String text, int defaultValue) {
        int output = defaultValue;
        try {
            // Null, non-numeric or padded input such as " 12" falls back to defaultValue.
            output = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
