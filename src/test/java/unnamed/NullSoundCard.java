/*
 * Gives Java Sound, through its MixerProvider lookup, one mixer whose only source line throws
 * audio away but accepts it at the format's real-time rate. getMixerInfo advertises INFO, getMixer
 * builds a Card, and the Card hands out an Out for any line requested. Out's write sleeps for as
 * long as the received frames would take to play and counts them. Its frame and microsecond
 * positions therefore advance as a playing card's would.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound card that plays into nothing, in real time (Java Sound finds it through
 * META-INF/services). On a machine without audio MicroEmulator's MIDI player cannot open its
 * sequencer; with this card it plays, so the tests can hear whether a track runs.
 */
public class NullSoundCard extends MixerProvider {
   /**
    * Anonymous subclass because Mixer.Info's constructor is protected; getMixerInfo and
    * Card.getMixerInfo both return this one instance.
    */
   static final Mixer.Info INFO = new Mixer.Info("null", "none", "a sound card that plays into nothing", "1") {};
   /**
    * The one line advertised is a SourceDataLine for 44.1 kHz, 16-bit, stereo, signed,
    * little-endian PCM, which is 4 bytes per frame.
    */
   static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat(44100, 16, 2, true, false));

   public Mixer.Info[] getMixerInfo() { return new Mixer.Info[]{INFO}; }
   /**
    * The info argument is not checked, and each call returns a new Card.
    */
   public Mixer getMixer(Mixer.Info info) { return new Card(); }

   /** The card. */
   static class Card implements Mixer {
      public Mixer.Info getMixerInfo() { return INFO; }
      public Line.Info[] getSourceLineInfo() { return new Line.Info[]{LINE}; }
      public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
      public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
      public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
      /**
       * Compares line classes exactly, so only a SourceDataLine request matches; a request for
       * plain Line or DataLine is reported unsupported.
       */
      public boolean isLineSupported(Line.Info info) { return info.getLineClass() == SourceDataLine.class; }
      /**
       * Ignores info: every request, supported or not, gets a fresh Out.
       */
      public Line getLine(Line.Info info) { return new Out(); }
      public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
      public Line[] getSourceLines() { return new Line[0]; }
      public Line[] getTargetLines() { return new Line[0]; }
      public void synchronize(Line[] lines, boolean maintainSync) { }
      public void unsynchronize(Line[] lines) { }
      public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
      public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
      public void open() { }
      public void close() { }
      /**
       * Reports open even though open and close do nothing, so the mixer never needs opening.
       */
      public boolean isOpen() { return true; }
      public Control[] getControls() { return new Control[0]; }
      public boolean isControlSupported(Control.Type type) { return false; }
      /**
       * No controls exist, so every type is unsupported; Java Sound's contract signals that with
       * IllegalArgumentException.
       */
      public Control getControl(Control.Type type) { throw new IllegalArgumentException(); }
      public void addLineListener(LineListener l) { }
      public void removeLineListener(LineListener l) { }
   }

   /** The line: takes the bytes as fast as a real card would play them. */
   static class Out implements SourceDataLine {
      /**
       * This is the format used when open() is called without one; open(f, size) replaces it and
       * ignores size.
       */
      private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
      private boolean open, running;
      /**
       * Counts the frames written since creation; close, flush and stop never reset it.
       */
      private long frames;
      public void open(AudioFormat f, int size) { format = f; open = true; }
      public void open(AudioFormat f) { open(f, 0); }
      public void open() { open = true; }
      public int write(byte[] b, int off, int len) {
         // Integer division leaves a trailing partial frame out of the count, although the whole
         // len is reported as written.
         int n = len / format.getFrameSize();
         frames += n;
         // Real-time pacing works like this: 4096 bytes of the default format are 1024 frames, and
         // 1024 * 1000 / 44100 = 23.2, truncated to a 23 ms sleep. An interrupt ends the sleep
         // early and restores the thread's interrupt flag.
         try { Thread.sleep((long) (n * 1000L / format.getFrameRate())); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
         return len;
      }
      public void drain() { }
      public void flush() { }
      public void start() { running = true; }
      public void stop() { running = false; }
      public boolean isRunning() { return running; }
      public boolean isActive() { return running; }
      public AudioFormat getFormat() { return format; }
      /**
       * These sizes are fixed, so available always shows 4096 free bytes and a writer never waits
       * on a full buffer; only write's sleep slows it down.
       */
      public int getBufferSize() { return 4096; }
      public int available() { return 4096; }
      /**
       * The count is narrowed to int here, so it wraps after about 2^31 frames, over 13 hours at
       * 44.1 kHz.
       */
      public int getFramePosition() { return (int) frames; }
      public long getLongFramePosition() { return frames; }
      /**
       * Derived from the frame count: 44100 frames at 44.1 kHz give 1,000,000 microseconds.
       */
      public long getMicrosecondPosition() { return (long) (frames * 1000000L / format.getFrameRate()); }
      public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
      public Line.Info getLineInfo() { return LINE; }
      public void close() { open = false; }
      public boolean isOpen() { return open; }
      public Control[] getControls() { return new Control[0]; }
      public boolean isControlSupported(Control.Type type) { return false; }
      public Control getControl(Control.Type type) { throw new IllegalArgumentException(); }
      public void addLineListener(LineListener l) { }
      public void removeLineListener(LineListener l) { }
   }
}
