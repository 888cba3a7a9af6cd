// Stand-in for the phone's tone player of the Nokia UI API (a device), which no registry serves.
// It plays no audio: play writes one line to standard output, so a run shows each sound played.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    private byte[] data;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    /**
     * Plays nothing and ignores loop, unlike the Nokia Sound, which plays the tone.
     */
    public void play(int loop) {
        System.out.println("Sound: " + data.length + " bytes");
    }

    public void stop() {
    }
}
