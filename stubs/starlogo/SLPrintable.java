// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.print.Printable;

public interface SLPrintable extends Printable {
}
