// Part of the stand-in for the app's backend server: a notice in a driver's message centre.
package backend;

final class Message {
    final long time;
    final String content;

    Message(long time, String content) {
        this.time = time;
        this.content = content;
    }
}
