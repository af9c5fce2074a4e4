/*
 * Turns text from a Reader into a byte stream: a background pump thread encodes the characters,
 * with the given charset or the platform default when it is null, into a pipe whose other end this
 * stream reads. Mode 0 copies the reader unchanged until its end, while mode 1 filters a response
 * up to its tagged status line and regroups continuation lines. The pump records any failure in
 * state and closes the pipe. After reading, the caller calls checkError, which waits for the pump
 * and turns that state into a PageMobileException. The constructor and pump share reader and
 * writer under this object's lock.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.PageMobileException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.util.regex.Pattern;

public class MailResponseStream extends InputStream {
    /**
     * Both patterns test whether the uppercase word appears anywhere in the line, e.g. "* 3 FETCH
     * (UID 9)" matches fetchPattern.
     */
    private static final Pattern flagsPattern = Pattern.compile("^.*[F][L][A][G][S].*");
    private static final Pattern fetchPattern = Pattern.compile("^.*[F][E][T][C][H].*");
    /**
     * Matches a status line: four uppercase letters, a space, OK, NO, NG or BAD, then a space, e.g.
     * "A001 OK done". Tags of another length do not match.
     */
    private static final Pattern statusPattern = Pattern.compile("^[A-Z]{4}\\s([O][K]|[N][O]|[N][G]|[B][A][D])\\s.*");
    /**
     * Pump thread started by the constructor; checkError joins or interrupts it.
     */
    private Thread thread = null;
    /**
     * Outcome written by the pump: 0 success, 1 interrupted or out of memory, 2 I/O failure.
     */
    private int state = 0;
    private Reader reader;
    private PipedInputStream pipeIn;
    private PipedOutputStream pipeOut;
    private OutputStreamWriter writer;
    /**
     * Set once any read returns -1 and never cleared; checkError joins the pump only when it is
     * true.
     */
    private boolean endOfStream = false;

    public MailResponseStream(Reader reader, String charsetName, int mode)
            throws IOException {
        // The fields are set under the same lock the pump later takes around reader and writer
        // use.
        synchronized (this) {
            this.reader = reader;
            this.pipeIn = new PipedInputStream();
            this.pipeOut = new PipedOutputStream(this.pipeIn);
            if (charsetName == null) {
                this.writer = new OutputStreamWriter(this.pipeOut);
            } else {
                this.writer = new OutputStreamWriter(this.pipeOut, charsetName);
            }
        }
        // Started last, once the pipe and writer exist; reads on this stream block until the pump
        // writes.
        this.thread = new Thread(new ResponsePump(mode));
        this.thread.start();
    }

    @Override
    public int read() throws IOException {
        int result = this.pipeIn.read();
        // Only the three read methods record end of stream; skip and available go straight to the
        // pipe.
        this.endOfStream |= result == -1;
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = this.pipeIn.read(buffer);
        this.endOfStream |= result == -1;
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        int result = this.pipeIn.read(buffer, byteOffset, byteCount);
        this.endOfStream |= result == -1;
        return result;
    }

    @Override
    public long skip(long count) throws IOException {
        return this.pipeIn.skip(count);
    }

    @Override
    public int available() throws IOException {
        return this.pipeIn.available();
    }

    /**
     * Once a read has returned end of stream, the pump is first awaited until it finishes.
     * If the pump is still running, it is interrupted and reported as an oversize message.
     * Otherwise state maps 1 (interrupt or out of memory) to oversize and 2 (I/O failure) to a
     * connection failure. State 0 returns normally.
     */
    public void checkError() throws PageMobileException, IOException {
        if (this.endOfStream) {
            try {
                this.thread.join();
            } catch (InterruptedException exception) {
                // Restores the interrupt flag cleared by catching the exception, so the caller's
                // thread still sees it.
                Thread.currentThread().interrupt();
            }
        }
        // Reached without a completed join when the caller stopped before end of stream or the
        // join was interrupted.
        if (this.thread.isAlive() && !this.thread.isInterrupted()) {
            this.thread.interrupt();
            throw new PageMobileException(R.string.common_err_mail_size_over, null);
        }
        // Closed before the state check, so the pipe is released even when an exception follows.
        this.closeStreams();
        switch (this.state) {
            case 1:
                throw new PageMobileException(R.string.common_err_mail_size_over, null);
            case 2:
                throw new PageMobileException(R.string.common_err_mail_connect_fail_desc, null);
            default:
                break;
        }
    }

    /**
     * May run on either thread and more than once; the pipe input is closed only once, and the
     * reader is dropped, not closed.
     */
    public void closeStreams() {
        if (this.pipeIn != null) {
            closeQuietly(this.pipeIn);
            this.pipeIn = null;
        }
        this.reader = null;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Runs on the pump thread, writing into the pipe and recording its outcome in the outer state
     * field.
     */
    private class ResponsePump extends PSMRunnable {
        /**
         * 0 selects copyText and 1 selects filterResponses; any other value runs neither and
         * leaves state 0.
         */
        int mode = 0;

        ResponsePump(int inputMode) {
            this.mode = inputMode;
        }

        @Override
        public void run() {
            try {
                // Reset so checkError reports only this run.
                MailResponseStream.this.state = 0;
                if (this.mode == 0) {
                    this.copyText();
                } else if (this.mode == 1) {
                    this.filterResponses();
                }
            } catch (InterruptedException exception) {
                MailResponseStream.this.state = 1;
                MailResponseStream.this.closeStreams();
                return;
            } catch (IOException ioexception) {
                MailResponseStream.this.state = 2;
                MailResponseStream.this.closeStreams();
                return;
            } catch (OutOfMemoryError error) {
                MailResponseStream.this.state = 1;
                MailResponseStream.this.closeStreams();
                return;
            } finally {
                // The base class end() is called whether the pump completes or fails.
                super.end();
            }
        }

        private void copyText() throws InterruptedException, IOException, OutOfMemoryError {
            // Text moves in chunks of up to 8192 chars.
            char[] buffer = new char[8192];
            try {
                while (true) {
                    int readSize;
                    // The lock is taken separately for each read and each write, not across the
                    // whole loop.
                    synchronized (MailResponseStream.this) {
                        readSize = MailResponseStream.this.reader.read(buffer);
                    }
                    if (readSize == -1) {
                        break;
                    }
                    synchronized (MailResponseStream.this) {
                        MailResponseStream.this.writer.write(buffer, 0, readSize);
                        // Flushing each chunk pushes the encoded bytes into the pipe so the
                        // consumer can read them at once.
                        MailResponseStream.this.writer.flush();
                    }
                }

            } finally {
                MailResponseStream.closeQuietly(MailResponseStream.this.reader);
                MailResponseStream.this.reader = null;
                // Closing the writer also closes the pipe output, after which reads on this stream
                // return -1 once the buffered bytes are consumed.
                MailResponseStream.closeQuietly(MailResponseStream.this.writer);
                MailResponseStream.this.writer = null;
            }
        }

        /**
         * Requires the Reader to be a BufferedReader. The first line is always passed through.
         * Lines then follow until a status line, which ends the loop and is not written. A line
         * ending in an unbalanced ")" starts a group, and following FETCH or FLAGS lines are
         * appended to it. The group is written when a non-matching or status line arrives. Stream end before
         * a status line raises EOFException, which becomes state 2.
         */
        private void filterResponses() throws InterruptedException, IOException, OutOfMemoryError {
            String line;
            StringBuilder bufferString = null;
            BufferedReader bufferedReader = (BufferedReader) MailResponseStream.this.reader;
            try {
                // Unlike copyText, the lock is held for the whole response.
                synchronized (MailResponseStream.this) {
                    line = bufferedReader.readLine();
                    if (line == null) {
                        throw new EOFException("Connection closed without indication.");
                    }
                    // The first line is written without a status check, even if it would match
                    // statusPattern.
                    MailResponseStream.this.writer.write(line);
                    MailResponseStream.this.writer.write("\r\n");
                    int i = 1;
                    while (true) {
                        line = bufferedReader.readLine();
                        if (line == null) {
                            throw new EOFException(
                                    "Connection closed without indication.");
                        }
                        boolean isStatus = this.matches(line, statusPattern);
                        if (isStatus) {
                            // A pending group is flushed before stopping; the status line itself
                            // is never written.
                            if (bufferString != null) {
                                MailResponseStream.this.writer.write(bufferString.toString());
                                MailResponseStream.this.writer.flush();
                            }
                            break;
                        }
                        if (bufferString != null) {
                            // Inside a group, a FETCH or FLAGS line is appended instead of
                            // written, e.g. a group opened by "UID 5)" absorbs a following "* 2
                            // FETCH (UID 6)".
                            if (this.matches(line, fetchPattern)
                                    || this.matches(line, flagsPattern)) {
                                bufferString.append(line);
                                bufferString.append("\r\n");
                                continue;
                            }
                            // Any other line closes the group: the buffered text is written, then
                            // the current line is handled below and may itself open a new group.
                            MailResponseStream.this.writer.write(bufferString.toString());
                            MailResponseStream.this.writer.flush();
                            bufferString = null;
                        }
                        // Example: "a) b)" ends with ")" and has two closing against zero opening
                        // parentheses, so it opens a group; "(x)" is balanced and is written at
                        // once.
                        if (line.endsWith(")") && isUnbalanced(line)) {
                            bufferString = new StringBuilder(line);
                            bufferString.append("\r\n");
                        } else {
                            MailResponseStream.this.writer.write(line);
                            MailResponseStream.this.writer.write("\r\n");
                            MailResponseStream.this.writer.flush();
                        }
                        ++i;
                    }
                }
            } finally {
                // Closes the writer and the pipe output but not the reader, on success and failure
                // alike.
                MailResponseStream.closeQuietly(MailResponseStream.this.writer);
                MailResponseStream.this.writer = null;
                MailResponseStream.closeQuietly(MailResponseStream.this.pipeOut);
                MailResponseStream.this.pipeOut = null;
                // Requests garbage collection once the response text and any group buffer are no
                // longer referenced.
                System.gc();
            }
        }

        private boolean matches(String line, Pattern pattern) {
            // The whole line must match; the leading and trailing .* make the FETCH and FLAGS
            // patterns act as substring tests.
            return pattern.matcher(line).matches();
        }

        /**
         * Counts ")" as +1 and "(" as -1 across the whole string, ignoring other characters; true
         * only when closing parentheses outnumber opening ones.
         */
        private boolean isUnbalanced(String we) {
            int bal = 0;
            int parens = we.length();
            for (int i = 0; i < parens; i++) {
                CharSequence str = we.subSequence(i, i + 1);
                if (str.equals("(")) {
                    bal--;
                } else if (str.equals(")")) {
                    bal++;
                }
            }
            return bal > 0;
        } // isUnbalanced
    } // class ResponsePump
}
