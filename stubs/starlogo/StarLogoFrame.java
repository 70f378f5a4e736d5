// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

/** A window that follows the project's changed mark. */
public interface StarLogoFrame {

  void markChanged();
}
