/*
 * Reads serialized objects and swaps each Symbol for the one Symbol.lookup returns for its name,
 * so symbols with equal names are identical after loading.
 */
package yoyo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

/**
 * Deserializes objects, replacing each Symbol read with the interned one.
 */

public class YoYoObjectInputStream extends ObjectInputStream {

  public YoYoObjectInputStream(InputStream is)
    throws IOException, StreamCorruptedException {
      super(is);
      // resolveObject is called only once resolution is enabled here.
      enableResolveObject(true);
  }

  protected Object resolveObject(Object in) throws IOException {
    return (in instanceof Symbol) ? Symbol.lookup(((Symbol)in).name) :
				    in;
  }
}
