package core.pelviria.content_library;

/**
 * Closes the share screen once its message has been shown.
 */
class SharedFileDelayRunnable implements Runnable {

    final SharedFileDisplayRunnable display;

    SharedFileDelayRunnable(SharedFileDisplayRunnable display) {
        this.display = display;
    }

    @Override
    public void run() {
        display.callback.owner.finish();
    }
}
