// Part of the stand-in for the app's backend server: a driver's feedback and the staff's reply.
package backend;

final class Feedback {
    final long time;
    final String content;
    String reply = "";
    long replyTime;

    Feedback(long time, String content) {
        this.time = time;
        this.content = content;
    }
}
