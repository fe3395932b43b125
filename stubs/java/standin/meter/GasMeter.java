/*
 * Stand-in for the Bluetooth gas meter (a device, which cannot be had here). It answers the
 * command frames that the app writes to its RFCOMM socket: a frame is, in hex,
 * 68 op meterNO(14 digits) arg(8) nonce(4) 16, and the meter answers a frame for its own number
 * with the same frame, the op's answer bit (0x80) set, so that the service can tell that the
 * answer belongs to its command. Frames for another meter get no answer.
 */
package standin.meter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GasMeter {
    private static final int FRAME = 16;
    private final String number;
    private volatile boolean on = true;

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

    /** Answers the frames read from the app on a thread of its own, until off() is called. */
    public void serve(final InputStream fromApp, final OutputStream toApp) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder frame = new StringBuilder();
                while (on) {
                    try {
                        int b = fromApp.read();
                        if (b < 0) {
                            return;
                        }
                        if (frame.length() == 0 && b != 0x68) {
                            continue;
                        }
                        frame.append(String.format("%02x", b));
                        if (frame.length() == FRAME * 2) {
                            String reply = answer(frame.toString());
                            frame.setLength(0);
                            if (reply != null) {
                                toApp.write(toBytes(reply));
                                toApp.flush();
                            }
                        }
                    } catch (IOException e) {
                        // The app's writing thread has ended; the next command comes from another.
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "gas-meter " + number);
        thread.setDaemon(true);
        thread.start();
    }

    public void off() {
        on = false;
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
