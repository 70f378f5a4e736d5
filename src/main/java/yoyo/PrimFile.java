/*
 * Implements the YoYo interpreter's file, URL, process, locale and resource-bundle primitives,
 * plus the loader that turns YoYo source text into procedures. methodList pairs each localized
 * command name with the name of the static method that implements it. Most file primitives take a
 * string that must parse as a file URL and work on the File built from its path; text and bytes
 * are read through the two readStream overloads. Loading runs load or loadFromString, then
 * readprocs, which uses readtitle to act on directive lines and find "to" titles, reads each body
 * with readbody, and rewrites argument and local-variable symbols into LocalRef slots through
 * readlocals before defining each Ufun. readprocs borrows the context's ufunenv, ilist and
 * ilistposptr and restores them when it finishes.
 */
package yoyo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Primitives for reading and writing from the disk or the web.
 * <P>
 * When running as an applet, files are fetched relative to the
 * base URL instead of from the disk.
 * <P>
 * Some of the classloading primitives are here too.
 * <P>
 * Resource bundles (for localization) also appear here.
 */
public class PrimFile implements YoYoMethods {
    
    public PrimFile() {
    }
    
    /**
     * Returns a flat array read in pairs. Even indexes hold a command name looked up in the YoYo
     * commands bundle, and the next odd index holds the name of the static method here that
     * implements it, so the two must stay aligned by position. A key missing from the bundle makes
     * getString throw MissingResourceException.
     */
    public String[] methodList() {
        ResourceBundle rb = PrimStartup.getYoYoCommandsBundle();
        String[] output= {
            rb.getString("primfile_load_yoyo"), "prim_load",
            rb.getString("primfile_load_yoyo_verbose"), "prim_load_verbose",
            rb.getString("primfile_load_yoyo_from_string"), "prim_load_from_string",
            rb.getString("primfile_load_yoyo_from_string_verbose"), "prim_load_from_string_verbose",
            rb.getString("primfile_launch_process"), "prim_launch_process",
            rb.getString("primfile_read_file_to_string"), "prim_filetostring",
            rb.getString("primfile_read_file_to_string_with_encoding"), "prim_filewithencodingtostring",
            rb.getString("primfile_write_string_to_file"), "prim_stringtofile",
            rb.getString("primfile_read_url_to_string"), "prim_urltostring",
            rb.getString("primfile_read_url_to_string_with_encoding"), "prim_urlwithencodingtostring",
            rb.getString("primfile_home_directory"), "prim_home_dir",
            rb.getString("primfile_list_files"), "prim_ls",
            rb.getString("primfile_filep"), "prim_filep",
            rb.getString("primfile_directoryp"), "prim_dirp",
            rb.getString("primfile_file_date"), "prim_filedate",
            rb.getString("primfile_file_readablep"), "prim_file_readp",
            rb.getString("primfile_file_writeablep"), "prim_file_writep",
            rb.getString("primfile_file_rename"), "prim_rename",
            rb.getString("primfile_make_directory"), "prim_mkdir",
            rb.getString("primfile_urlp"), "prim_urlp",
            rb.getString("primfile_file_canonical_path"), "prim_canonpath",
            rb.getString("primfile_make_resource_url"), "prim_makeresourceurl",
            rb.getString("primfile_make_locale"), "prim_make_locale",
            rb.getString("primfile_get_resource_bundle"), "prim_get_resource_bundle",
            rb.getString("primfile_get_bundle_property"), "prim_get_bundle_property",
            rb.getString("primfile_cd"), "prim_cd"
        };
        return output;
    }
    
    /**
     * This class adds no infix operators, and callers get null rather than an empty array.
     */
    public String[] infixList() {
        return null;
    }
    
    /**
     * Hooks run around primitive calls. Both are empty here, so calls into this class need no
     * setup or cleanup.
     */
    public void prePrimCall(Primitive prim, Object[] arglist, Context c) {
    }
    
    public void postPrimCall(Primitive prim, Context c) {
    }
    
    /**
     * Returns the file URL of the canonical path. A missing file is reported before the canonical
     * path is attempted.
     */
    public static Object prim_canonpath(Object value, Context c) {
        try {
            // The argument must parse as a URL, and only the file protocol is accepted. For
            // example, "file:/tmp/a/../b" gives the path "/tmp/a/../b".
            URL u=new URL(YoYo.aString(c,value));
            if (!u.getProtocol().equals("file")) {
                LogoError.error(
                YoYo.printToString(value)+" must be a file URL",c);
                return null;
            }
            String filename=u.getFile();
            File f=new File(filename);
            if (!f.exists()) {
                LogoError.error(
                    YoYo.printToString(value)+" does not exist",c);
            }
            try {
                // getCanonicalFile resolves "." and ".." and symbolic links, so the example above
                // comes back as the URL of /tmp/b. toURI handles escaping when the path is turned
                // back into a URL.
                return f.getCanonicalFile().toURI().toURL();
            } catch (IOException e) {
                LogoError.error(
                "Could not determine canonical path for "+
                YoYo.printToString(value),c);
                return null;
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
            return null;
        }
    }
    
    /**
     * Only checks that the string parses as a URL with a protocol Java knows; nothing is opened,
     * so an unreachable address still answers true.
     */
    public static Object prim_urlp(Object value, Context c) {
        try {
            new URL(YoYo.aString(c,value));
            return YoYo.symtrue;
        } catch (MalformedURLException e) {
            return YoYo.symfalse;
        }
    }
    
    /**
     * Both arguments must be file URLs. The source's existence is checked before renameTo, and a
     * false result from renameTo is reported as an error; when it completes, the primitive returns
     * null.
     */
    public static Object prim_rename(Object value, Object value2, Context c) {
        try {
            URL u1=new URL(YoYo.aString(c,value));
            URL u2=new URL(YoYo.aString(c,value2));
            if (u1.getProtocol().equals("file") && u2.getProtocol().equals("file")) {
                String filename1=u1.getFile();
                String filename2=u2.getFile();
                File f1=new File(filename1);
                File f2=new File(filename2);
                if (!f1.exists()) {
                    LogoError.error(
                        YoYo.printToString(value)+" does not exist",c);
                }
                boolean successp=f1.renameTo(f2);
                if (!successp) {
                    LogoError.error(
                        "could not rename file "+YoYo.printToString(value),c);
                }
            } else {
                LogoError.error(
                    YoYo.printToString(value)+" and "+
                    YoYo.printToString(value2)
                +" must both be file URLs",c);
            }
        } catch (MalformedURLException e) {
            LogoError.error(
                "Either "+YoYo.printToString(value)+" or "+
                YoYo.printToString(value2)+" is a bad URL",c);
        }
        return null;
    }
    
    /**
     * mkdirs also creates any missing parent directories, so "file:/tmp/a/b" can build both a and
     * b. It returns false when nothing was created, which includes an existing path.
     */
    public static Object prim_mkdir(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            if (u.getProtocol().equals("file")) {
                String filename=u.getFile();
                File f=new File(filename);
                if (f.exists()) {
                    LogoError.error(
                        YoYo.printToString(value)+" already exists",c);
                }
                boolean successp=f.mkdirs();
                if (!successp) {
                    LogoError.error(
                        "could not create directory "+YoYo.printToString(value),c);
                }
            } else {
                LogoError.error(YoYo.printToString(value)+" must be a file URL",c);
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
        return null;
    }
    
    /**
     * Answers the symbol true or false from File.canWrite; a path that does not exist answers
     * false.
     */
    public static Object prim_file_writep(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            if (u.getProtocol().equals("file")) {
                String filename=u.getFile();
                File f=new File(filename);
                return f.canWrite() ? YoYo.symtrue : YoYo.symfalse;
            } else {
                LogoError.error(YoYo.printToString(value)+" must be a file URL",c);
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
        return null;
    }
    
    /**
     * Answers the symbol true or false from File.canRead; a path that does not exist answers
     * false.
     */
    public static Object prim_file_readp(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            if (u.getProtocol().equals("file")) {
                String filename=u.getFile();
                File f=new File(filename);
                return f.canRead() ? YoYo.symtrue : YoYo.symfalse;
            } else {
                LogoError.error(YoYo.printToString(value)+" must be a file URL",c);
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
        return null;
    }
    
    public static void prim_launch_process(Object value, Context c) {
        // As an applet this returns at once and launches nothing.
        if (YoYo.applet!=null) return;
        //arg is a list whose first element is the name of the command,
        //and whose remaining items are strings (presumably arguments)
        Object[] list=YoYo.aList(c,value);
        // Each list element is printed to a string and becomes one argument, with the first naming
        // the program. The Process that exec returns is discarded, so the process is neither
        // waited for nor read from.
        String[] cmds=new String[list.length];
        for (int i=0;i<cmds.length;i++) {
            cmds[i]=YoYo.printToString(list[i]);
        }
        try {
            Runtime.getRuntime().exec(cmds);
        } catch (IOException e) {
            e.printStackTrace();
            LogoError.error("Couldn't launch the process: "+YoYo.printToString(value),c);
        }
    }
    
    /**
     * One formatter shared by prim_filedate: minute precision, 24-hour clock, default time zone.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    
    public static Object prim_filedate(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            if (u.getProtocol().equals("file")) {
                String filename=u.getFile();
                File f=new File(filename);
                // lastModified gives 0 for a file that does not exist, so a missing file formats
                // as the epoch instead of raising an error.
                return sdf.format(new Date(f.lastModified()));
            } else {
                LogoError.error(YoYo.printToString(value)+" must be a file URL",c);
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
        return null;
    }
    
    public static Object prim_dirp(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            if (u.getProtocol().equals("file")) {
                String filename=u.getFile();
                File f=new File(filename);
                // isDirectory is false both for plain files and for paths that do not exist.
                return f.isDirectory() ? YoYo.symtrue : YoYo.symfalse;
            } else {
                LogoError.error(YoYo.printToString(value)+" must be a file URL",c);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
        return null;
    }
    
    public static Object prim_filep(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            if (u.getProtocol().equals("file")) {
                String filename=u.getFile();
                File f=new File(filename);
                // isFile is false both for directories and for paths that do not exist.
                return f.isFile() ? YoYo.symtrue : YoYo.symfalse;
            } else {
                LogoError.error(YoYo.printToString(value)+" must be a file URL",c);
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
        return null;
    }
    
    public static Object prim_ls(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            if (u.getProtocol().equals("file")) {
                String filename=u.getFile();
                File f=new File(filename);
                if (f.isDirectory()) {
                    // File.list gives bare entry names, not full paths or URLs, in no guaranteed
                    // order, and this Java String array is returned as it is.
                    String[] files=f.list();
                    return files;
                } else {
                    LogoError.error(YoYo.printToString(value)+" must be a directory",c);
                }
            } else {
                LogoError.error(YoYo.printToString(value)+" must be a file URL",c);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
        return null;
    }
    
    public static Object prim_home_dir(Context c) {
        // The base URL is the directory that relative loads resolve against and that prim_cd
        // moves.
        return c.base.toString();
    }
    /**
     * Moves the context to a directory, given as a URL relative to the current base: later
     * loads and home-directory start from there.
     */
    public static void prim_cd(Object value, Context c) {
        String s=YoYo.aString(c,value);
        // The trailing slash makes the base act as a directory. With base file:/home/u/, "docs"
        // becomes file:/home/u/docs/ and a later load of "foo" reads file:/home/u/docs/foo.yoyo.
        // Without the slash, resolution would replace the last segment and give
        // file:/home/u/foo.yoyo.
        if (!s.endsWith("/"))
            s+="/";
        try {
            c.base=new URL(c.base,s);
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(value)+" is a bad URL",c);
        }
    }
    /**
     * The first argument is the text and the second is a plain path, not a URL. FileWriter creates
     * or overwrites the file using the platform default charset.
     */
    public static Object prim_stringtofile(Object value, Object value2, Context c) {
        try {
            if (YoYo.applet!=null) {
                LogoError.error("Sorry, can't write to a file from an applet",c);
            }
            String filecontents=YoYo.aString(c,value);
            String filename=YoYo.aString(c,value2);
            File f=new File(filename);
            // A file that does not exist yet passes this check, and FileWriter then creates it.
            if (f.exists() && !f.canWrite()) {
                LogoError.error("Sorry, you can't write to this file",c);
            }
            PrintWriter pw=new PrintWriter(
                new BufferedWriter(
                new FileWriter(f)));
            pw.print(filecontents);
            pw.flush();
            pw.close();
            // PrintWriter keeps its write errors to itself until asked.
            if (pw.checkError()) LogoError.error("Problem writing file",c);
        } catch (IOException e) {
            LogoError.error("Problem writing file",c);
        }
        return null;
    }
    /**
     * Outside an applet the argument is a plain path, read in the default charset. The file length
     * in bytes only sizes the read buffer, because readStream reads until end of input; an empty
     * file falls back to a 4096-char buffer.
     */
    public static Object prim_filetostring(Object value, Context c) {
        if (YoYo.applet==null) {
            String filename=YoYo.aString(c,value);
            try {
                File f = new File(filename);
                if (!f.canRead()) {
                    LogoError.error(
                        YoYo.printToString(value)+" is not readable");
                }
                FileReader fir = new FileReader(f);
                return readStream(fir,(int)f.length(), c);
            } catch (FileNotFoundException e) {
                LogoError.error(e.getMessage(),c);
            }
        } else {
            //from the URL of the applet
            String filename = "./"+YoYo.aString(c,value);
            try {
                // In an applet the name is prefixed with "./" and resolved against the base URL,
                // so it is read from the base's directory on the same host.
                return prim_urltostring(new URL(c.base,filename), c);
            } catch (MalformedURLException e) {
                LogoError.error("url does not exist", c);
            }
        }
        return null;
    }
    
    /**
     * Charset.forName throws an unchecked exception for an unknown or illegal encoding name, and
     * it is not caught in this method.
     */
    public static Object prim_filewithencodingtostring(Object value, Object value2, Context c) {
        if (YoYo.applet==null) {
            String filename=YoYo.aString(c,value);
            String encoding=YoYo.aString(c,value2);
            try {
                File f = new File(filename);
                if (!f.canRead()) {
                    LogoError.error(
                        YoYo.printToString(value)+" is not readable");
                }
                java.io.Reader fir = new InputStreamReader(new FileInputStream(f), Charset.forName(encoding));
                return readStream(fir,(int)f.length(), c);
            } catch (FileNotFoundException e) {
                LogoError.error(e.getMessage(),c);
            }
        } else {
            //from the URL of the applet
            String filename = "./"+YoYo.aString(c,value);
            try {
                return prim_urltostring(new URL(c.base,filename), c);
            } catch (MalformedURLException e) {
                LogoError.error("url does not exist", c);
            }
        }
        return null;
    }
    
    /**
     * Same lookup as prim_filetostring, but the FileInputStream goes to the InputStream overload
     * of readStream, which yields raw bytes.
     */
    public static Object prim_filetobytes(Object value, Context c) {
        if (YoYo.applet==null) {
            String filename=YoYo.aString(c,value);
            try {
                File f = new File(filename);
                if (!f.canRead()) {
                    LogoError.error(
                        YoYo.printToString(value)+" is not readable");
                }
                FileInputStream fir = new FileInputStream(f);
                return readStream(fir,(int)f.length(), c);
            } catch (FileNotFoundException e) {
                LogoError.error(e.getMessage(),c);
            }
        } else {
            //from the URL of the applet
            String filename = "./"+YoYo.aString(c,value);
            try {
                return prim_urltobytes(new URL(c.base,filename), c);
            } catch (MalformedURLException e) {
                LogoError.error("url does not exist", c);
            }
        }
        return null;
    }
    
    public static Object prim_makeresourceurl(Object value, Object value2, Context c) {
        //load a file using a class name
        //value is a string of the class name
        //value2 is the string name of the resource to load
        try {
            // Class.forName loads the named class. getResource resolves the name relative to that
            // class's package unless it starts with "/", and returns null when nothing is found.
            URL u = Class.forName(YoYo.aString(c, value)).getResource(YoYo.aString(c, value2));
            if (u == null) {
                LogoError.error("File " + value + "." + value2 + " could not be found.");
            }
            return u;
        } catch (ClassNotFoundException e) {
            LogoError.error("Class " + value + " cannot be found. Check your classpath.");
        }
        return null;
    }
    
    /**
     * Reads the whole URL as text in the platform default charset, and a length of -1 lets
     * readStream use a 4096-char buffer. The stream is closed in finally, and an IOException from
     * that close is caught by the outer handler.
     */
    public static Object prim_urltostring(Object value, Context c) {
        try {
            URL u = new URL(YoYo.aString(c, value));
            try {
                InputStream is = null;
                try {
                    is = u.openStream();
                    return readStream(new InputStreamReader(is), -1, c);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogoError.error(e.getMessage(),c);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (IOException f) {
                LogoError.error("error reading url: " + u.toString(), c);
            }
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist: " + YoYo.printToString(value), c);
        }

        return null;
    }
    
    /**
     * Read a url using a particular character encoding.
     * @param value The URL
     * @param value2 A string naming the character encoding (eg "Big-5" for
     * Chinese).
     * @param c The YoYo context
     * @return The contents of the URL as a string, or null on error.
     */
    public static Object prim_urlwithencodingtostring(Object value, Object value2, Context c) {
        try {
            URL u = new URL(YoYo.aString(c, value));
            String encoding=YoYo.aString(c,value2);
            try {
                InputStream is = null;
                try {
                    is = u.openStream();
                    // An unchecked exception from Charset.forName for a bad encoding name is
                    // caught by the catch-all handler below and reported with its message.
                    return readStream(new InputStreamReader(is,
                            Charset.forName(encoding)), -1, c);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogoError.error(e.getMessage(),c);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (IOException f) {
                LogoError.error("error reading url: " + u.toString(), c);
            }
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist: " + YoYo.printToString(value), c);
        }

        return null;
    }
    
    /**
     * Byte counterpart of prim_urltostring: the raw stream goes to the InputStream overload of
     * readStream, so no charset is involved.
     */
    public static Object prim_urltobytes(Object value, Context c) {
        try {
            URL u=new URL(YoYo.aString(c,value));
            try {
                InputStream is=null;
                try {
                    is=u.openStream();
                    return readStream(is,-1, c);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    LogoError.error(e.getMessage(),c);
                } finally {
                    if (is!=null) is.close();
                }
            } catch (IOException f) {
                LogoError.error("error reading url: "+u.toString(),c);
            }
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist: "+YoYo.printToString(value),c);
        }
        return null;
    }
    
    /**
     * Reads a Reader to its end and returns the text. length sets both the BufferedReader size and
     * the chunk size, and zero or negative means 4096. A read that returns 0 is retried and -1
     * ends the loop. The reader is closed in finally with close errors ignored; an IOException is
     * reported, and null follows if control returns here.
     */
    public static String readStream(java.io.Reader input,int length, Context c) {
        BufferedReader in = null;
        if (length<=0) length = 4096;
        try {
            in = new BufferedReader(input,length);
            StringBuffer buffer = new StringBuffer(length);
            char[] chars = new char[length];
            int result = 0;
            while (true) {
                do {
                    result = in.read(chars,0,length);
                } while (result==0);
                if (result<0)
                    break;
                buffer.append(chars,0,result);
            }
            return buffer.toString();
        } catch (IOException e) {
            LogoError.error(e.getMessage(),c);
        } finally {
            try {
                if (in!=null) in.close();
            } catch (IOException f) {
            }
        }
        return null;
    }
    /**
     * Reads a stream to its end into a byte array sized exactly to the data. length sets the
     * buffer size and chunk size, and zero or negative means 4096; reads of 0 are retried.
     */
    public static byte[] readStream(InputStream input,int length, Context c) {
        BufferedInputStream in = null;
        if (length<=0) length = 4096;
        try {
            in = new BufferedInputStream(input,length);
            byte[] file = new byte[length];
            int filepos = 0;
            byte[] buffer = new byte[length];
            int result = 0;
            while (true) {
                do {
                    result = in.read(buffer,0,length);
                } while (result==0);
                if (result<0) break;
                System.arraycopy(buffer,0,file,filepos,result);
                filepos += result;
                //make sure the next read still fits
                if (filepos+length>file.length) {
                    // One doubling is enough: file.length never drops below length and filepos
                    // never exceeds file.length, so twice the old size covers filepos+length. With
                    // length 4096, a full first read gives filepos 4096 and grows file to 8192,
                    // and the next full read grows it to 16384.
                    byte[] temp = new byte[file.length*2];
                    System.arraycopy(file,0,temp,0,file.length);
                    file = temp;
                }
            }
            // Copying to exactly filepos bytes drops the spare capacity; an empty stream yields an
            // empty array.
            byte[] toreturn = new byte[filepos];
            System.arraycopy(file,0,toreturn,0,filepos);
            return toreturn;
        } catch (IOException e) {
            LogoError.error(e.getMessage(),c);
        } finally {
            try {
                if (in!=null) in.close();
            } catch (IOException f) {
            }
        }
        return null;
    }
    
    /**
     * The yoyo command: `make locale`
     * @param value Language code
     * @param value2 Country code
     * @param c
     * @return The Locale object.
     */
    public static Object prim_make_locale(Object value, Object value2, Context c) {
        // The codes are passed straight to Locale with no validation; for example, "fr" and "CA"
        // give French as used in Canada.
        return new Locale(YoYo.aString(c,value),YoYo.aString(c,value2));
    }
    
    /**
     * The yoyo command: `get resource bundle`
     * @param value The name of the resource bundle
     * @param value2 YoYo Locale object (the yoyo command "make locale")
     * @param c The context
     * @return A ResourceBundle instance, or false.
     */
    public static Object prim_get_resource_bundle(Object value, Object value2, Context c) {
        // getBundle falls back from the given locale to more general ones and then to the base
        // bundle. Only a complete miss throws, and that is answered with the symbol false rather
        // than an error.
        try {
            ResourceBundle rb = ResourceBundle.getBundle(
                    YoYo.aString(c,value),
                    YoYo.aLocale(c,value2));
            return rb;
        } catch (MissingResourceException e) {
            return YoYo.symfalse;
        }
    }
    public static Object prim_get_bundle_property(Object value, Object value2, Context c) {
        try {
            // getObject also searches parent bundles. A missing key answers the symbol false
            // rather than raising an error.
            return YoYo.aResourceBundle(c,value).getObject(YoYo.aString(c,value2));
        } catch (MissingResourceException e) {
            return YoYo.symfalse;
        }
    }
    
    public static void prim_load_verbose(Object value, Context c) {
        load(value,true, c);
    }
    
    public static void prim_load(Object value, Context c) {
        load(value,false, c);
    }
    /**
     * Appends ".yoyo" if it is missing, so "foo" and "foo.yoyo" load the same file. A name that is
     * not a full URL is resolved against the context's base URL.
     */
    static void load(Object value, boolean verbose, Context c) {
        //value is a URL on a server of a yoyo file
        //load all the procedures from that yoyo file
        String s=YoYo.aString(c,value);
        if (!s.endsWith(".yoyo"))
            s+=".yoyo";
        
        URL u = null;
        try {
            // If s is already an absolute URL, resolving against base leaves it unchanged, so
            // "file:/x/lib" reads /x/lib.yoyo while "lib" reads lib.yoyo beside the base.
            u = new URL(c.base, s);

                InputStream is=null;
                try {
                    is=u.openStream();
                    InputStreamReader in = new InputStreamReader(is);
                    readprocs(in,verbose, c);
                } catch (Exception e) {
                    // Any failure inside the read, including one raised while defining procedures,
                    // is printed with its stack trace to the error stream, and also to the log
                    // stream when that is a different stream, before it becomes a YoYo error.
                    c.err.println(e);
                    e.printStackTrace(c.err);
                    if (c.log != c.err) {
                        c.log.println(e);
                        e.printStackTrace(c.log);
                    }
                    LogoError.error(e.getMessage(),c);
                } finally {
                    // Closing in finally releases the stream even when readprocs fails.
                    if (is!=null) is.close();
                }
            
        } catch (MalformedURLException e) {
            LogoError.error("file does not exist", c);
        } catch (FileNotFoundException e) {
            LogoError.error("file does not exist", c);
        } catch (IOException f) {
            LogoError.error("error reading file", c);
        }
    }
    
    public static void prim_load_from_string_verbose(Object value, Context c) {
        loadFromString(YoYo.aString(c,value),true, c);
    }
    
    public static void prim_load_from_string(Object value, Context c) {
        loadFromString(YoYo.aString(c,value),false, c);
    }
    /**
     * Same handling as load, but the source comes straight from the string, with no URL or ".yoyo"
     * suffix involved.
     */
    public static void loadFromString(String s, boolean verbose, Context c) {
        StringReader in = new StringReader(s);
        try {
            readprocs(in,verbose, c);
        } catch (Exception e) {
            c.err.println(e);
            e.printStackTrace(c.err);
            if (c.log != c.err) {
                c.log.println(e);
                e.printStackTrace(c.log);
            }
            LogoError.error(e.getMessage(),c);
        } finally {
            in.close();
        }
    }
    
    /**
     * The saved fields are restored in finally, even when reading fails. This matters because
     * create-object and instance-var overwrite ilist and ilistposptr, and create-object and
     * in-object repoint ufunenv, which would otherwise leak into the caller's evaluation.
     */
    static void readprocs(java.io.Reader is, boolean verbose, Context c) {
        BufferedReader in = new BufferedReader(is);
        YoYoObject oldufunenv=c.ufunenv;
        Object[] oldilist = c.ilist;
        int oldilistposptr = c.ilistposptr;
        try {
            //load the procedures into the global scope
            c.ufunenv=c.getGlobalObj();
            String title;
            while (true) {
                //find the beginning of the next procedure
                title = readtitle(c, in);
                if (title==null) break;
                //read the title
                title = title.substring(3).trim();
                Symbol[] args;
                int space = title.indexOf(" ");
                String name;
                if (space==-1) {
                    name = title;
                    args = new Symbol[0];
                } else {
                    name = title.substring(0,space);
                    Object[] argsarray = Reader.read(title.substring(space+1));
                    args = new Symbol[argsarray.length];
                    // arraycopy into a Symbol[] throws ArrayStoreException if Reader.read yields
                    // an element that is not a Symbol.
                    System.arraycopy(argsarray, 0, args, 0, argsarray.length);
                }
                String bodyString = readbody(in);
                Object[] body = Reader.read(bodyString);
                // readlocals rewrites the parsed body in place and returns the locals it declared.
                // It runs before the Ufun is built, so the stored body already has its LocalRef
                // slots.
                Symbol[] locals = readlocals(args,new Symbol[0],body,0);
                Symbol symname = Symbol.lookup(name);
                // The procedure goes into whichever ufunenv is current at this point, and
                // directives earlier in the same source may have changed it.
                c.ufunenv.defineValue(symname, new Ufun(symname, args, locals,
                        body, bodyString, c.ufunenv));
                if (verbose) {
                    c.out.println(name + " defined as " +
                            YoYo.printToString(args) + " body: " + YoYo.printToString(body));
                }
            }
        } catch (EOFException e) {
            //EOF
        } catch (IOException e) {
            LogoError.error("error reading file", c);
        } finally {
            c.ufunenv=oldufunenv;
            c.ilist=oldilist;
            c.ilistposptr=oldilistposptr;
        }
    }
    
    /**
     * Prefixes are matched at column 0 only, so indented directives are ignored, and lines
     * matching none of the four prefixes are skipped as free text. The substring offsets are the
     * prefix lengths: 14, 10 and 13.
     */
    static String readtitle(Context c, BufferedReader in) throws IOException {
        //read through the file until you find a line that begins with
        //"to " or "create-object " or "in-object " or "instance-var "
        String line;
        while (true) {
            line = readaline(in);
            if (line==null) return null;
            if (line.startsWith("to ",0)) {
                return line;
            }
            else
            if (line.startsWith("create-object ",0)) {
                //if the title line begins with "create-object "
                //then make a new object and define it as the
                //name.
                createObject(line.substring(14).trim(), c);
            }
            else
            if (line.startsWith("in-object ",0)) {
                //'in-object' command - just a shortcut when you're
                //editing by hand. change the current environment to
                //what follows.
                switchObject(line.substring(10).trim(), c);
            }
            else
            if (line.startsWith("instance-var ",0)) {
                //'instance-var' command - just a shortcut when you're
                //editing by hand. define an instance variable in the current
                //environment
                createInstanceVar(line.substring(13).trim(), c);
            }
        }
    }
    /**
     * After its prefix is removed, a line such as "ball proto" is read as a new name followed by
     * an expression evaluated for the parent. The new object is bound in the global object and
     * becomes ufunenv, so later procedures and instance-vars in the same load go into it.
     */
    static void createObject(String line, Context c) {
        Object[] input = Reader.read(line);
        // ilistNext and evalOneFromHere read from c.ilist at c.ilistposptr, so both must be set
        // before the name is taken.
        c.ilist = input;
        c.ilistposptr=0;
        Object name = c.ilistNext();
        if (name instanceof Symbol) {
            //evaluate the rest to get the parent object
            Object parent = YoYo.evalOneFromHere(c);
            if (parent instanceof YoYoObject) {
                //make a new object and set it to be
                //the current environment
                YoYoObject newobj = new YoYoObject((YoYoObject) parent);
                c.getGlobalObj().defineValue((Symbol) name, newobj);
                c.ufunenv = newobj;
            } else {
                LogoError.error("parent of " + name + " is not an object", c);
            }
        } else {
            LogoError.error("create-object needs an object name", c);
        }
    }
    static void switchObject(String line, Context c) {
        Object[] input = Reader.read(line);
        // The whole rest of the line is evaluated as one expression. The result must be an object,
        // which then receives later definitions until another directive changes it.
        Object obj = YoYo.evalOne(input, c);
        //make this object the current environment
        //to receive values
        if (obj instanceof YoYoObject) {
            c.ufunenv = (YoYoObject) obj;
        } else {
            LogoError.error("in-object needs an object", c);
        }
    }
    /**
     * As in createObject, the first token names the variable and the rest is evaluated for its
     * value. It is defined in the current ufunenv, which is the global object unless a
     * create-object or in-object came earlier in the same load.
     */
    static void createInstanceVar(String line, Context c) {
        Object[] input = Reader.read(line);
        c.ilist = input;
        c.ilistposptr=0;
        Object name = c.ilistNext();
        if (name instanceof Symbol) {
            Object val = YoYo.evalOneFromHere(c);
            c.ufunenv.defineValue((Symbol) name, val);
        } else {
            LogoError.error("instance-var needs a variable name");
        }
    }
    //read the file to find the procedure body.
    //stop when you find the end of file or
    //a line that begins with "end"
    static String readbody(BufferedReader in) throws IOException {
        StringBuffer body = new StringBuffer();
        String line;
        while (true) {
            // End of input ends the body like an "end" line does.
            line = in.readLine();
            // Matching is on the raw line at column 0, so any line whose first letters are "end"
            // closes the body, while an indented "end" does not.
            if (line==null || line.startsWith("end",0)) {
                return body.toString();
            }
            body.append(line);
            // Lines are joined with CRLF, so bodyString keeps the line structure that the Ufun
            // receives.
            body.append("\r\n");
        }
    }
    
    static String readaline(BufferedReader in) throws IOException {
        // Turns end of input into EOFException, which readprocs treats as the normal end of
        // loading.
        String s = in.readLine();
        if (s==null) throw new EOFException();
        return s;
    }
    
    /**
     * Keyword symbols looked up once; readlocals compares body tokens against them by reference.
     */
    static Symbol letsym = Symbol.lookup("let");
    static Symbol dolist = Symbol.lookup("dolist");
    static Symbol dotimes = Symbol.lookup("dotimes");
    static Symbol set = Symbol.lookup("set");
    static Symbol lambda = Symbol.lookup("lambda");
    static Symbol repeat = Symbol.lookup("repeat");
    
    /**
     * Walks body from start and recurses into nested arrays, Ilists and compound symbols. A symbol
     * in arglist becomes LocalRef(index), and one in output becomes LocalRef(arglist.length +
     * index). Only let, dolist and dotimes lists declare new locals. output is replaced rather
     * than grown in place, so callers must use the returned array.
     */
    static Symbol[] readlocals(Symbol[] arglist, Symbol[] output, Object[] body,
            int start) {
        try {
            for (int i2=start;i2<body.length;i2++) {
                if (body[i2] instanceof Symbol) {
                    Symbol token=(Symbol)body[i2];
                    // Arguments and locals already declared are checked first, so a token is
                    // treated as a keyword only when it is neither.
                    if (readlocals_Symbol(token, arglist, output, body, i2)) { }
                    else
                    if (token==set) {
                        // The variable after set is rewritten only if it is already an argument or
                        // a local; set never declares one.
                        if (i2+1<body.length) {
                            if (body[i2+1] instanceof Symbol) {
                                Symbol var=(Symbol)body[++i2];
                                readlocals_Symbol(var, arglist, output, body, i2);
                            }
                            else if (body[i2+1] instanceof CompoundSymbol) {
                                CompoundSymbol cs = (CompoundSymbol) body[++i2];
                                output = readlocals_CompoundSymbol(cs, arglist, output);
                            }
                        }
                    }
                    //LET statement
                    else
                    if (token==letsym) {
                        if (i2+1<body.length
                                && body[i2+1] instanceof Object[]) {
                            // ++i2 consumes the declaration list here, so the loop does not scan
                            // it again as an ordinary inner list.
                            Object[] letlist=(Object[])body[++i2];
                            output = readlocals_Let(letlist, arglist, output);
                        }
                    }
                    //dolist and dotimes statements
                    //allow local vars to be declared in them that will work like let
                    else
                    if (token==dolist || token==dotimes) {
                        if (i2+1<body.length
                                && body[i2+1] instanceof Object[]) {
                            //get the local variable declaration list
                            Object[] letlist=(Object[])body[++i2];
                            //build on those parts of readlocals_let that handle only a sublist
                            output = readlocals_InnerLet(letlist, arglist, output);
                        }
                    }
                    //lambda statements have arguments, then a slope:
                    //skip the argument list
                    else
                    if (token == lambda) {
                        // When lambda is followed by two lists, only the first, its parameter
                        // list, is skipped. The second is still scanned as an ordinary inner list
                        // on the next iteration.
                        if (i2 + 2 < body.length
                            && body[i2 + 1] instanceof Object[]
                            && body[i2 + 2] instanceof Object[])
                        {
                            i2++;
                        }
                    }
                }
                //find the inner lists
                else if (body[i2] instanceof CompoundSymbol) {
                    output = readlocals_CompoundSymbol((CompoundSymbol)body[i2],
                            arglist, output);
                }
                else if (body[i2] instanceof Object[]) {
                    //recursively check any inner lists
                    output = readlocals(arglist, output, (Object[])body[i2], 0);
                }
                // same for ilists
                else if (body[i2] instanceof Ilist) {
                    // An Ilist's backing array is scanned in place, so its symbols are rewritten
                    // just like those in a plain nested list.
                    output = readlocals(arglist, output, ((Ilist)body[i2]).list, 0);
                }
            }
        } catch (NullPointerException e) {
            //malformed body: keep the locals found so far
        }
        return output;
    }
    
    /**
     * letlist holds declaration sublists such as [[x 1] [y x]], and each is handed to
     * readlocals_InnerLet in order, so y's initializer already sees x as a local. Elements that
     * are not lists are ignored.
     */
    static Symbol[] readlocals_Let(Object[] letlist, Symbol[] arglist, Symbol[] output) {
        if (letlist.length>0) {
            for (int j=0;j<letlist.length;j++) {
                //find the sublists that have local variable declarations
                if (letlist[j] instanceof Object[]) {
                    Object[] innerletlist=(Object[])letlist[j];
                    output = readlocals_InnerLet(innerletlist, arglist, output);
                }
            }
        }
        return output;
    }
    /**
     * read the local var declarations in a single sublist of a let
     * statement. Can be a let, dolist, or dotimes sublist.
     */
    static Symbol[] readlocals_InnerLet(Object[] innerletlist, Symbol[] arglist,
            Symbol[] output) {
        //the sublist needs a variable name followed by at least one more element
        if (innerletlist.length>1
                && innerletlist[0] instanceof Symbol) {
            // Example: with arguments a and b and no locals yet, [x 1] rewrites x to LocalRef(2,
            // x), the slot after the arguments, and output becomes [x]; a later [y 2] gets slot 3.
            // A name that is already an argument or local keeps its existing slot.
            Symbol letvar=(Symbol)innerletlist[0];
            //add the local if necessary
            if (readlocals_Symbol(letvar, arglist, output, innerletlist, 0)) {
                //do nothing
            }
            else {
                //replace with a local ref object
                innerletlist[0]
                    = new LocalRef(arglist.length+output.length, letvar);
                //add to the output list for the list of defined locals
                Symbol[] newoutput=new Symbol[output.length+1];
                // The array grows by one through a copy, which is why the new output must be
                // returned.
                System.arraycopy(output,0,newoutput,0,output.length);
                newoutput[output.length]=letvar;
                output=newoutput;
            }
            //recursively read the local vars
            //used in the expressions to be assigned to the local vars
            output=readlocals(arglist, output, innerletlist, 1);
        }
        return output;
    }
    /**
     * Only the first part is checked, and a symbol prefix that is an argument or local becomes a
     * LocalRef inside cs.parts. Ilist parts are scanned recursively and other parts are left
     * alone. Nothing is declared here, so output changes only through those recursive scans.
     */
    static Symbol[] readlocals_CompoundSymbol(CompoundSymbol cs,
            Symbol[] arglist, Symbol[] output) {
        //first need to see whether the prefix is a declared local variable
        if (cs.parts.length>0) {
            Object first=cs.parts[0];
            if (first instanceof Symbol) {
                Symbol token=(Symbol)first;
                readlocals_Symbol(token, arglist, output, cs.parts, 0);
            }
            //then get the local variables in the sublists of
            //the compound symbol:
            //`letter ([i]+1)`
            for (int j=0;j<cs.parts.length;j++) {
                Object part=cs.parts[j];
                if (part instanceof Ilist) {
                    output = readlocals(arglist, output, ((Ilist)part).list, 0);
                }
            }
        }
        return output;
    }
    /**
     * Replaces body[i] in place and returns true when var is known. Arguments are searched first,
     * so a let that reuses an argument's name keeps the argument's slot.
     */
    static boolean readlocals_Symbol(Symbol var, Symbol[] arglist,
            Symbol[] output, Object[] body, int i) {
        int pos = position(var, arglist);
        //if it's in the function argument list then use it as is
        if (pos>=0) {
            body[i] = new LocalRef(pos,var);
            return true;
        }
        else {
            //if it's in the declared local variables then it's also ok
            pos = position(var,output);
            if (pos>=0) {
                body[i] = new LocalRef(pos+arglist.length,var);
                return true;
            }
        }
        return false;
    }
    /**
     * search through list and return the index of the first element that is s.
     */
    static int position(Symbol s, Symbol[] list) {
        // Compares by reference, not equals, and returns the index of the first match or -1.
        for (int i=0;i<list.length;i++)
            if (list[i] == s) return i;
        return -1;
    }
}
