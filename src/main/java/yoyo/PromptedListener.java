package yoyo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class implements a YoYo Caller which does console I/O over a text stream.
 * It prompts for a line, runs it in the attached context and waits until the
 * context reports that it is done, collecting any input typed meanwhile.
 * Lines starting with '#' control the session (logout, attach, detach, destroy).
 */

class PromptedListener implements Runnable, YoYoCaller {
	BufferedReader in;
	PrintWriter out;
	static String prompt = "> ";
	boolean done = true;
	UberContext ub;
	Context c;
	volatile boolean wait = true;

	PromptedListener(BufferedReader in, PrintWriter out) {
		this.in = in;
		this.out = out;
	}

	public void run() {
		// Holds characters typed while the previous line was running; they become the start of the
		// next line, or the whole of it once its line end has come.
		String initialinput = "";
		try {
			while(true) {
				print(prompt);
				String line = initialinput.endsWith("\n") ? "" : in.readLine();
				// A client that went away ends the session, as an empty line does.
				if (line == null) return;
				String input = initialinput + line;
				initialinput = "";
				input = input.trim();
				// Re-armed before each dispatch so the context's done() call can clear it.
				wait = true;
				// An empty line ends the session without closing the streams.
				if (input.equals("")) {
					println();
					return;
				} else if (input.equals("?")) {
					printHelp();
				} else if (input.equals("#logout") ||
						input.equals("exit") ||
						input.equals("bye")) {
					ub.logoutUser();
					in.close();
					out.close();
					return;
				} else if (input.equals("#detach")) {
					in.close();
					out.close();
					return;
				} else if (input.startsWith("#attach ")) {
					attach(input);
				} else if (input.startsWith("#destroy ")) {
					boolean quitnow = destroy(input);
					if (quitnow) {
						in.close();
						out.close();
						return;
					}
				} else {
					runLine(input);
					initialinput = waitUntilOver();
				}
			}
		} catch (IOException e) {
			println("error reading line from input");
			LogoError.error("Error reading line from input");
		}
	}

	public String waitUntilOver() {
		StringBuffer input = new StringBuffer();
		try {
			// Polls and yields until done() clears the flag from the context's thread. The flag is
			// volatile so that write is seen here. Reading stops at a line end, so the lines after
			// it are read one by one.
			while (wait == true) {
				if (in.ready() && input.indexOf("\n") == -1) {
					int inchar = in.read();
					input.append((char) inchar);
				} else Thread.yield();
			}
			return input.toString();
		} catch (IOException e) {
			println("error reading line from input");
			LogoError.error("Error reading line from input");
		}
		return null;
	}

	void runLine(String s) {
		Object[] o = Reader.read(s);
		c.runList(o);
	}

	public void done(Context c) {
		wait = false;
	}

	public void println(String s) {
		out.println(s);
	}

	public void print(String s) {
		out.print(s);
		out.flush();
	}

	public void println() {
		out.println();
	}

	public void attach(String input) {
		// Removes the 7 characters of "#attach" and leaves only the number.
		input = input.substring(7).trim();
		try {
			int i = Integer.parseInt(input);
			UberContext ub = UberContext.getUberContext(i);
			if (ub != null) {
				this.ub = ub;
				c = ub.mainc;
				// Output and completion reports of the attached context are redirected to this
				// listener.
				c.out = out;
				c.caller = this;
			} else {
				out.println("Sorry, context #" + i + " does not exist.");
			}
		} catch (Exception e) {
			out.println(input + " is not a number");
		}
	}

	public boolean destroy(String input) {
		// Removes the 8 characters of "#destroy".
		input = input.substring(8).trim();
		try {
			int i = Integer.parseInt(input);
			UberContext ub = UberContext.getUberContext(i);
			if (ub != null) {
				ub.logoutUser();
				// True only when the destroyed context is this listener's own, telling run() to
				// close the streams.
				if (this.ub == ub) return true;
				else return false;
			} else {
				out.println("Sorry, context #" + i + " does not exist.");
			}
		} catch (Exception e) {
			out.println(input + " is not a number");
		}
		return false;
	}

	/**
	 * Needs ub to be set, as does printHelp.
	 */
	public void printHello() {
		println("Welcome to YoYo!");
		println("You are in context #" + ub.id);
		println("Type '?' for help.");
		println();
	}

	public void printHelp() {
		println("You are in context #" + ub.id);
		println();
		println("Type any YoYo command or type '#logout' to exit.");
		println("Type '#attach <num>' to switch into a particular YoYo context.");
		println("Type '#detach' to exit YoYo and leave this context running.");
		println("Type '#destroy <num>' to destroy a particular context.");
		println("Type '?' for this help screen.");
		println();
	}

}
