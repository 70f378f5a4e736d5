// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

/** What a window's menu items call. */
public interface MenuListener {

  void _data();

  void _properties();

  void _exportImage() throws Exception;

  void print();

  void _close();
}
