/*
 * Stand-in for the Bluetooth gas meter (a device, which cannot be had here). It answers the
 * command frames that the app writes to its RFCOMM socket: a frame is, in hex,
 * 68 op meterNO(14 digits) arg(8) nonce(4) 16, and the meter answers a frame for its own number
 * with the same frame, the op's answer bit (0x80) set, so that the service can tell that the
 * answer belongs to its command. Frames for another meter get no answer.
 *
 * The pipes: the host's socket streams are java.io pipes, and a pipe refuses a write once the
 * thread that last read it has ended; the app reads each answer on a thread of its own. So the
 * meter gives the socket two streams of its own in place of the pipes, tied to no thread, as an
 * RFCOMM link is: fromApp answers each whole frame at once into toApp, where the answer waits
 * for whichever thread reads it.
 */
package standin.meter;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GasMeter {
    private static final int FRAME = 16;
    private final String number;
    private final StringBuilder frame = new StringBuilder();
    private final BlockingQueue<Byte> answers = new LinkedBlockingQueue<Byte>();

    /** What the app writes to the socket. */
    public final OutputStream fromApp = new OutputStream() {
        @Override
        public synchronized void write(int b) {
            b &= 0xff;
            if (frame.length() == 0 && b != 0x68) {
                return;
            }
            frame.append(String.format("%02x", b));
            if (frame.length() == FRAME * 2) {
                String reply = answer(frame.toString());
                frame.setLength(0);
                for (int i = 0; reply != null && i < reply.length(); i += 2) {
                    answers.add((byte) Integer.parseInt(reply.substring(i, i + 2), 16));
                }
            }
        }
    };

    /** What the app reads from the socket. */
    public final InputStream toApp = new InputStream() {
        @Override
        public int read() throws InterruptedIOException {
            try {
                return answers.take() & 0xff;
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        @Override
        public int available() {
            return answers.size();
        }
    };

    public GasMeter(String number) {
        this.number = number;
    }

    /** The name the meter shows when it is found: "QB" and its number. */
    public String name() {
        return "QB" + number;
    }

    /** The answer to one frame, or null when the frame is not a command for this meter. */
    public String answer(String frame) {
        if (frame.length() != FRAME * 2 || !frame.startsWith("68") || !frame.endsWith("16")
                || !frame.substring(4, 18).equals(number)) {
            return null;
        }
        int op = Integer.parseInt(frame.substring(2, 4), 16);
        return "68" + String.format("%02x", op | 0x80) + frame.substring(4);
    }
}
