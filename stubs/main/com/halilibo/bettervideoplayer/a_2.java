package com.halilibo.bettervideoplayer;

/**
 * Stand-in for the video player library's callback (not served by any registry): BetterVideoPlayer
 * calls d/e at prepare, b and a(true) at start, c and a(false) at pause, f at completion and
 * a(player, error) on an error. The others are the library's and this stand-in never calls them.
 */
public interface a_2 {
    void a(BetterVideoPlayer player);

    void a(boolean isPlaying);

    void b(BetterVideoPlayer player);

    void c(BetterVideoPlayer player);

    void d(BetterVideoPlayer player);

    void e(BetterVideoPlayer player);

    void a(int seconds, BetterVideoPlayer player);

    void a(int percent);

    void a(BetterVideoPlayer player, Exception e);

    void a(BetterVideoPlayer player, boolean isShowing);

    void f(BetterVideoPlayer player);
}
