package ru.aldanix.qsecuritysystem.util;

/**
 * Приводит строки вида {@code 30s}, {@code 15m}, {@code 2h},
 * {@code 7d} и голые числа из аргументов команды к секундам, а обратно — к
 * читаемой строке ({@code 1 hour 30 minutes}). Голое число трактуется как дни.
 */
public final class DurationUtil {

    private DurationUtil() {
    }

    /**
     * Разбирает длительность в секундах.
     *
     * @param input строка вида {@code 30s}, {@code 15m}, {@code 2h}, {@code 7d} или {@code 30}
     * @return секунды, либо {@code null}, если разобрать не удалось
     */
    public static Integer parse(String input) {
        if (input == null || input.isEmpty()) return null;
        // Lowercasing lets "2H" match the 'h' case below.
        input = input.toLowerCase().trim();
        try {
            // A bare number is tried first and read as days, so "7" gives 604800; a suffixed value
            // fails here and falls through. A negative count gives null.
            int days = Integer.parseInt(input);
            return days < 0 ? null : Math.multiplyExact(days, 86400);
        } catch (NumberFormatException ignored) {
            // не число — возможно, есть суффикс (например, 30s)
        } catch (ArithmeticException tooLong) {
            // More seconds than an int holds gives null.
            return null;
        }
        // At least one digit plus a suffix is required, so "s" alone returns null.
        if (input.length() < 2) return null;
        char suffix = input.charAt(input.length() - 1);
        String numberPart = input.substring(0, input.length() - 1);
        int value;
        try {
            value = Integer.parseInt(numberPart);
        } catch (NumberFormatException ignored) {
            return null;
        }
        // A negative value with a suffix is rejected, so "-5m" returns null.
        if (value < 0) return null;
        try {
            return switch (suffix) {
                case 's' -> value;
                case 'm' -> Math.multiplyExact(value, 60);
                case 'h' -> Math.multiplyExact(value, 3600);
                case 'd' -> Math.multiplyExact(value, 86400);
                // An unknown suffix gives null, the same as an unparseable number.
                default -> null;
            };
        } catch (ArithmeticException tooLong) {
            // More seconds than an int holds gives null here as well.
            return null;
        }
    }

    /**
     * Форматирует длительность в секундах в читаемую строку, например
     * {@code 1 hour 30 minutes}.
     *
     * @param seconds длительность в секундах
     * @return читаемая строка
     */
    public static String format(int seconds) {
        // Zero and negative input both give "0 seconds".
        if (seconds <= 0) return "0 seconds";
        if (seconds < 60) return seconds + " " + plural(seconds, "second", "seconds");
        if (seconds < 3600) {
            int m = seconds / 60;
            int s = seconds % 60;
            return s > 0
                ? m + " " + plural(m, "minute", "minutes") + " " + s + " " + plural(s, "second", "seconds")
                : m + " " + plural(m, "minute", "minutes");
        }
        if (seconds < 86400) {
            int h = seconds / 3600;
            // Leftover seconds are dropped: 5430 gives "1 hour 30 minutes".
            int m = (seconds % 3600) / 60;
            return m > 0
                ? h + " " + plural(h, "hour", "hours") + " " + m + " " + plural(m, "minute", "minutes")
                : h + " " + plural(h, "hour", "hours");
        }
        // Minutes and seconds are dropped: 90061 gives "1 day 1 hour".
        int d = seconds / 86400;
        int h = (seconds % 86400) / 3600;
        return h > 0
            ? d + " " + plural(d, "day", "days") + " " + h + " " + plural(h, "hour", "hours")
            : d + " " + plural(d, "day", "days");
    }

    /**
     * @param seconds длительность в секундах
     * @return длительность, переведённая в миллисекунды
     */
    public static long toMillis(int seconds) {
        // The long literal makes the multiplication long, so large second counts do not overflow
        // int.
        return seconds * 1000L;
    }

    private static String plural(int value, String one, String several) {
        return value == 1 ? one : several;
    }
}
