/*
 * Supplies the core YoYo primitives as static methods, each taking its evaluated arguments first
 * and the running Context last, and lists them in methodList as pairs of command name and method
 * name. Most of them read or write the Context. Printing goes to c.out, the timer uses c.time, and
 * output and stop set c.ufunreturn. The delay and to-string primitives read or swap the
 * instruction list c.ilist and its position c.ilistposptr. Tracing marks a Function and records it
 * in the context, and get-string opens a TextDialog under the application frame or the applet's
 * enclosing Frame.
 */
package yoyo;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The PRIMITIVES PRIMFILE.<P>
 *
 * Defines primitive procedures for the extreme basics of the yoyo language.
 */


public class Primitives implements YoYoMethods {

	public Primitives() { }

	/**
	 * Returns a flat array of pairs: each even slot holds a command name from the YoYo commands
	 * bundle, and the odd slot after it holds the name of the static method here that implements
	 * it. Print and show both map to prim_print, so two commands share one method. The method
	 * names are plain strings, so they must match the method names in this class exactly.
	 */
	public String[] methodList() {
		ResourceBundle rb = PrimStartup.getYoYoCommandsBundle();
		String[] out = {
				rb.getString("primitives_print"),                "prim_print",
				rb.getString("primitives_show"),                 "prim_print",
				rb.getString("primitives_type"),                 "prim_type",
				rb.getString("primitives_resett"),               "prim_resett",
				rb.getString("primitives_timer"),                "prim_timer",
				rb.getString("primitives_freememory"),           "prim_freememory",
				rb.getString("primitives_not"),                  "prim_not",
				rb.getString("primitives_ignore"),               "prim_ignore",
				rb.getString("primitives_system_quit"),          "prim_system_quit",
				rb.getString("primitives_symbolp"),              "prim_symbolp",
				rb.getString("primitives_booleanp"),             "prim_booleanp",
				rb.getString("primitives_colon"),                "prim_delay",
				rb.getString("primitives_lambda"),               "prim_lambda",
				rb.getString("primitives_to_string"),            "prim_to_string",
				rb.getString("primitives_unquote"),              "prim_unquote",
				rb.getString("primitives_ilistp"),               "prim_ilistp",
				rb.getString("primitives_ilist_to_list"),        "prim_ilisttolist",
				rb.getString("primitives_list_to_ilist"),        "prim_listtoilist",
				rb.getString("primitives_ascii_to_integer"),     "prim_a2i",
				rb.getString("primitives_integer_to_ascii"),     "prim_i2a",
				rb.getString("primitives_trace"),                "prim_trace",
				rb.getString("primitives_untrace"),              "prim_untrace",
				rb.getString("primitives_get_string"),           "prim_get_string",
				rb.getString("primitives_untrace_all"),          "prim_untrace_all",
				rb.getString("primitives_load_sound"),           "prim_load_sound",
				rb.getString("primitives_setup_sound"),          "prim_setup_sound",
				rb.getString("primitives_play_sound"),           "prim_play_sound",
				rb.getString("primitives_stop_sound"),           "prim_stop_sound",
				rb.getString("primitives_system_os"),            "prim_system_os",
				rb.getString("primitives_system_appletp"),       "prim_system_appletp",
				rb.getString("primitives_system_language"),      "prim_system_language",
				rb.getString("primitives_system_locale"),        "prim_system_locale",
				rb.getString("primitives_system_print"),          "prim_system_print",
				rb.getString("primitives_system_type"),          "prim_system_type",
				rb.getString("primitives_output"),               "prim_output",
				rb.getString("primitives_stop"),                 "prim_stop",
		};
		return out;
	}

	/**
	 * No infix operators are defined by this class, so null is returned rather than an empty
	 * array.
	 */
	public String[] infixList() {
		return null;
	}

	public void prePrimCall(Primitive prim, Object[] args, Context c) { }

	public void postPrimCall(Primitive prim, Context c) { }

	/**
	 * Writes the printed form of the value to the context's own writer with a line end; prim_type
	 * below does the same without the line end.
	 */
	public static void prim_print(final Object value, Context c) {
		c.out.println(YoYo.printToString(value));
	}

	public static void prim_type(final Object value, final Context c) {
		c.out.print(YoYo.printToString(value));
	}

	/**
	 * Unlike prim_print, this writes to the JVM's standard output rather than to c.out, so the
	 * text reaches the process console whatever writer the context uses.
	 */
	public static void prim_system_print(final Object value, final Context c) {
		System.out.println(YoYo.printToString(value));
	}

	public static void prim_system_type(final Object value, final Context c) {
		System.out.print(YoYo.printToString(value));
	}

	/**
	 * Both Sym and LocalRef count as symbols, and anything else, including null, gives false. The
	 * answer is the symtrue or symfalse symbol, not a Java boolean.
	 */
	public static Object prim_symbolp(final Object value, Context c) {
		return
				!( (value instanceof Sym) || (value instanceof LocalRef) )
						? YoYo.symfalse : YoYo.symtrue;
	}

	/**
	 * Compares by identity, so only the exact symtrue and symfalse objects count as booleans.
	 */
	public static Object prim_booleanp(final Object value, Context c) {
		return
				(value == YoYo.symtrue || value == YoYo.symfalse)
						? YoYo.symtrue : YoYo.symfalse;
	}

	/**
	 * Takes the next item from the context's instruction list without calling it. A Function comes
	 * back as it is, a Symbol, LocalRef or CompoundSymbol is resolved to its current value, and
	 * any other item, such as a number or a list, is returned unchanged. The item is consumed, so
	 * evaluation continues after it.
	 */
	public static Object prim_delay(Context c) {
		final Object o = c.ilistNext();
		if (o instanceof Function) return o;
		else if (o instanceof Symbol) return YoYo.getSymbolValue(c, (Symbol) o, c);
		else if (o instanceof LocalRef) return c.locals.lookupValue((LocalRef) o);
		else if (o instanceof CompoundSymbol) return YoYo.getCompoundValue((CompoundSymbol) o, c);
		else return o;
	}

	/**
	 * Builds an anonymous procedure. The params value must be a list of names, and source is
	 * turned into a list for the body. readlocals collects the local names from the parameters and
	 * the body, starting with no extra locals at position 0. The Ufun also keeps the printed body
	 * text and the current ufunenv.
	 */
	public static Object prim_lambda(final Object params, final Object source, Context c) {
		if (params instanceof Object[]) {
			final Symbol[] arglist = new Symbol[((Object[]) params).length];
			// System.arraycopy checks each element against the Symbol array type and throws
			// ArrayStoreException on the first parameter that is not a Symbol.
			System.arraycopy(params, 0,
					arglist, 0, arglist.length);

			final Object[] body = YoYo.aList(c, source);

			final Symbol[] locals =
					PrimFile.readlocals(arglist,
							new Symbol[0],
							body, 0);
			return
					new Ufun(arglist, locals, body,
							YoYo.printToString(body),
							c.ufunenv);
		} else {
			// A parameter spec that is not a list reports an error and yields null.
			LogoError.error(params + LogoError.NOT_LIST, c);
			return null;
		}
	}

	/**
	 * A string is parsed by Reader, and only the first item read is returned; for example, the
	 * string "sum 1 2" gives the symbol sum. Values that are not strings come back as they are.
	 */
	public static Object prim_unquote(final Object value, Context c) {
		if (value instanceof String) {
			return Reader.read((String) value)[0];
		} else return value;
	}

	/**
	 * Sets the start mark that prim_timer measures from; each context keeps its own mark.
	 */
	public static void prim_resett(Context c) {
		c.time = System.currentTimeMillis();
	}

	public static Object prim_timer(Context c) {
		// Converts the milliseconds since the last reset to seconds, so 2500 ms gives 2.5.
		return new Double((System.currentTimeMillis() - c.time) / 1000.0);
	}

	/**
	 * The argument has already been evaluated by the time this runs, so its value is simply
	 * discarded.
	 */
	public static void prim_ignore(final Object value, Context c) { }

	/**
	 * Ends the running procedure with the value, which Ufun.run hands to the caller.
	 */
	public static void prim_output(final Object value, Context c) {
		c.ufunreturn = value;
	}

	/**
	 * Ends the running procedure with no value.
	 */
	public static void prim_stop(Context c) {
		c.ufunreturn = Context.novalue;
	}

	public static Object prim_freememory(Context c) {
		// Returns the free heap in bytes, boxed as a Long.
		return new Long(Runtime.getRuntime().freeMemory());
	}

	public static Object prim_not(final Object value, Context c) {
		// aBoolean turns the value into a Java boolean, and the result is the opposite truth
		// symbol.
		if (YoYo.aBoolean(c, value)) {
			return YoYo.symfalse;
		} else return YoYo.symtrue;
	}

	public static void prim_system_quit(final Context c) {
		// Ends the whole JVM with status 0, not just this context.
		Runtime.getRuntime().exit(0);
	}

	/**
	 * Evaluates each expression in the value's list in turn and joins their string forms; if the
	 * items evaluate to the word ab and the number 12, the result is ab12. To do this it points
	 * the context's instruction list and position at the new list. The finally block restores
	 * both, even when an evaluation fails, so the caller's own run resumes where it left off.
	 */
	public static Object prim_to_string(final Object value, final Context c) {
		final Object[] list = YoYo.aList(c, value);
		final Object[] oldilist = c.ilist;
		final int oldilistposptr = c.ilistposptr;

		final StringBuffer out = new StringBuffer();

		try {
			c.ilist = list;
			c.ilistposptr = 0;
			// A null from ilistPeek marks the end of the list, and each call to evalOneFromHere
			// advances past one whole expression.
			while (c.ilistPeek() != null) {
				out.append(YoYo.aString(c, YoYo.evalOneFromHere(c)));
			}
			return out.toString();
		} finally {
			c.ilist = oldilist;
			c.ilistposptr = oldilistposptr;
		}
	}

	/**
	 * Ilist is the type that Reader builds from parenthesised text.
	 */
	public static Object prim_ilistp(final Object value, Context c) {
		if (value instanceof Ilist) return (YoYo.symtrue);
		else return (YoYo.symfalse);
	}

	public static Object prim_ilisttolist(final Object value, Context c) {
		// Any value that is not an Ilist reports NOT_ILIST and gives null.
		if (value instanceof Ilist) return (((Ilist) value).list);
		else {
			LogoError.error(value + LogoError.NOT_ILIST);
			return null;
		}
	}

	public static Object prim_listtoilist(final Object value, Context c) {
		return YoYo.aIlist(c, value);
	}

	public static Object prim_a2i(final Object value, Context c) {
		// Only the first character of the string is used, so "A" gives 65, its UTF-16 code.
		final String s = YoYo.aString(c, value);
		return new Integer(s.charAt(0));
	}

	public static Object prim_i2a(final Object value, Context c) {
		// The integer is cast to a char, so only its low 16 bits count: both 65 and 65601 give
		// "A".
		final int i = YoYo.aInteger(c, value);
		final char chars[] = {(char) i};
		return new String(chars);
	}

	/**
	 * A list traces each of its elements in order; any other value is treated as a single item.
	 */
	public static void prim_trace(final Object value, Context c) {
		if (value instanceof Object[]) {
			final Object[] list = (Object[]) value;
			for (int i = 0; i < list.length; i++) {
				traceObj(list[i], c);
			}
		} else {
			traceObj(value, c);
		}
	}

	/**
	 * A Function is traced directly. A string is read as a name and looked up, and it is traced if
	 * it names a Function. After the function is marked, c.trace records it and returns the traced
	 * set, which is printed. Every case that does not return early reaches the NOT_PROCEDURE error
	 * at the bottom.
	 */
	static void traceObj(final Object value, Context c) {
		if (value instanceof Function) {
			((Function) value).trace();
			final Vector val = c.trace((Function) value);
			c.out.println("Tracing " + YoYo.vectorToString(val, false));
			return;
		} else if (value instanceof String) {
			// Only the first item read from the string is used as the name, and aSym converts it.
			final Sym name = YoYo.aSym(c, Reader.read(YoYo.aString(c, value))[0]);
			final Object o = YoYo.lookupSymbol(name, c);
			if (o == null)
				LogoError.error(LogoError.I_DONT_KNOW_HOW + YoYo.printToString(value), c);
			if (o instanceof Function) {
				((Function) o).trace();
				final Vector val = c.trace((Function) o);
				c.out.println("Tracing " + YoYo.vectorToString(val, false));
				return;
			}
		}
		LogoError.error(YoYo.printToString(value) + LogoError.NOT_PROCEDURE, c);
	}

	public static void prim_untrace(final Object value, Context c) {
		if (value instanceof Object[]) {
			final Object[] list = (Object[]) value;
			for (int i = 0; i < list.length; i++) {
				untraceObj(list[i], c);
			}
		} else {
			untraceObj(value, c);
		}
	}

	/**
	 * Mirrors traceObj with the same lookup of a Function or a name string, but it calls untrace
	 * on the function and c.untrace on the context, then prints the set that call returns.
	 */
	public static void untraceObj(final Object value, Context c) {
		if (value instanceof Function) {
			((Function) value).untrace();
			final Vector val = c.untrace((Function) value);
			c.out.println("Tracing " + YoYo.vectorToString(val, false));
			return;
		} else if (value instanceof String) {
			final Sym name = YoYo.aSym(c, Reader.read(YoYo.aString(c, value))[0]);
			final Object o = YoYo.lookupSymbol(name, c);
			if (o == null)
				LogoError.error(LogoError.I_DONT_KNOW_HOW + YoYo.printToString(value), c);
			if (o instanceof Function) {
				((Function) o).untrace();
				final Vector val = c.untrace((Function) o);
				c.out.println("Tracing " + YoYo.vectorToString(val, false));
				return;
			}
		}
		LogoError.error(YoYo.printToString(value) + LogoError.NOT_PROCEDURE, c);
	}

	public static void prim_untrace_all(Context c) {
		c.untraceAll();
	}

	/**
	 * Asks for a line of text, using the value as the prompt. The dialog's parent is the
	 * application frame when there is one, and otherwise the Frame that holds the applet. A null
	 * result from the dialog gives symfalse instead of a string.
	 */
	public static Object prim_get_string(final Object value, Context c) {
		if (YoYo.yoyoframe != null) {
			final String s = YoYo.aString(c, value);
			TextDialog td = new TextDialog(YoYo.yoyoframe, "YoYo Input", s);
			String val = td.getResult();
			if (val == null) return YoYo.symfalse;
			else return val;
		} else {
			final Frame f = frameParent(YoYo.applet);
			final String s = YoYo.aString(c, value);
			final TextDialog td = new TextDialog(f, "YoYo Input", s);
			final String val = td.getResult();
			if (val == null) return YoYo.symfalse;
			else return val;
		}
	}

	/**
	 * Walks up the AWT container chain from the applet and returns the first Frame it finds, or
	 * null if no Frame encloses the applet.
	 */
	public static Frame frameParent(Applet applet) {
		Container parent = applet.getParent();
		while (parent != null) {
			if (parent instanceof Frame) {
				return (Frame) parent;
			} else parent = parent.getParent();
		}
		return null;
	}

	public static void prim_play_sound(final Object value, Context c) {
	}

	public static void prim_stop_sound(final Object value, Context c) {
	}

	public static Object prim_setup_sound(final Object value, Context c) {
		return null;
	}

	/**
	 * Parses the value as a URL. For a file URL it reports an error if the file cannot be read,
	 * then opens the file and closes it again; for any other protocol it opens a connection stream
	 * and closes it. Each path returns null. Failures become Logo errors, with malformed URLs and
	 * IO errors given their own messages.
	 */
	public static Object prim_load_sound(final Object value, Context c) {
		URL u = null;
		try {
			u = new URL( YoYo.aString(c, value) );
			if (u.getProtocol().equals("file")) {
				String filename = u.getFile();
				File f = new File(filename);
				try {
					if (!f.canRead()) LogoError.error(YoYo.printToString(value) + " is not readable");
					FileInputStream is = new FileInputStream(f);
					is.close();
				} catch (FileNotFoundException e) {
					LogoError.error(e.getMessage(), c);
				}
				return null;
			} else {
				InputStream is = null;
				try {
					URLConnection uc = u.openConnection();
					is = uc.getInputStream();
				} catch (Exception e) {
					System.out.println(e);
					System.out.println(e.getMessage());
					LogoError.error(e.getMessage(), c);
				} finally {
					// The close call can throw IOException, which the outer catch turns into the
					// "error reading url" message.
					if (is != null) is.close();
				}
				return null;
			}
		} catch (MalformedURLException e) {
			LogoError.error("url " + YoYo.aString(c, value) + " does not exist", c);
		} catch (IOException f) {
			LogoError.error("error reading url " + u, c);
		} catch (Exception e) {
			c.err.println("load sound: uh oh " + e); //should not happen
		}
		return null;
	}

	/**
	 * Reads a stream into a byte array. The length argument sets both the chunk size and the first
	 * buffer size, and a negative length means 4096. The output buffer doubles whenever the next
	 * chunk would overflow it; a chunk is never longer than the buffer, so one doubling is always
	 * enough. Reading stops at end of stream or when available() reports no bytes ready. For
	 * example, with length 4096, chunks of 4096 and 100 bytes grow the buffer to 8192, and the
	 * result is trimmed to 4196.
	 */
	static byte[] readStream(final InputStream stream, final int length, final Context c) {
		BufferedInputStream in = null;
		int incr = length;
		if (incr < 0) incr = 4096;
		byte[] output = new byte[incr];
		int bytesread = 0;
		try {
			in = new BufferedInputStream(stream, incr);
			byte[] bytes = new byte[incr];
			while (true) {
				int result = in.read(bytes, 0, incr);
				if (result < 0) break;
				if (bytesread + result > output.length) {
					final byte[] newresult = new byte[output.length * 2];
					System.arraycopy(output, 0,
							newresult, 0, output.length);
					output = newresult;
				}
				System.arraycopy(bytes, 0, output, bytesread, result);
				bytesread += result;
				if (in.available() <= 0) break;
			}
			// When the bytes read fill the buffer exactly it is returned as is. Otherwise the
			// result is trimmed to exactly bytesread.
			if (bytesread == output.length) return output;
			else {
				final byte[] newoutput = new byte[bytesread];
				System.arraycopy(output, 0,
						newoutput, 0, bytesread);
				return newoutput;
			}
		} catch (IOException e) {
			// An IO failure reports its message and returns null, and the finally block still
			// closes the buffered stream.
			LogoError.error(e.getMessage(), c);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException f) {
				}
			}
		}
	}

	public static Object prim_system_os(Context c) {
		// Reads the JVM's os.name property, for example Linux.
		return System.getProperty("os.name");
	}

	public static Object prim_system_language(Context c) {
		// Gives the display name of the language of YoYo.language, while prim_system_locale
		// returns YoYo.language itself.
		return YoYo.language.getDisplayLanguage();
	}

	public static Object prim_system_locale(Context c) {
		return YoYo.language;
	}

	public static Object prim_system_appletp(Context c) {
		// truefalse turns the Java test into the YoYo truth symbol, which is true when an applet
		// is set.
		return YoYo.truefalse(YoYo.applet != null);
	}

}
