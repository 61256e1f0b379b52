// Part of the stand-in for the app's backend server: an SMS code sent to a phone for one purpose.
package backend;

final class Sms {
    final String code;
    final long sentMs;

    Sms(String code, long sentMs) {
        this.code = code;
        this.sentMs = sentMs;
    }

    boolean valid(String given, long nowMs) {
        return code.equals(given) && nowMs - sentMs < 10 * 60 * 1000L;
    }
}
