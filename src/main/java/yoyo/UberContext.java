/*
 * Groups a user's Contexts around one shared global object and keeps a static registry of all
 * groups, found by numeric id. The constructor registers the group, fills a fresh global object
 * with constants and classes, and loads startup.yoyo through a temporary Context. It then binds
 * shared-environment to one object common to every group. addContext and removeContext track
 * membership and the first Context; logging out stops each Context and drops the global object.
 */
package yoyo;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Groups together contexts that can see each other. Also serves as a
 * grouping for users.
 **/

public final class UberContext {
  /**
   * Every group constructed and not yet logged out; communicationObject is the single object bound
   * as shared-environment in all of them.
   */
  static Vector userVector = new Vector();
  static YoYoObject communicationObject = new YoYoObject();

  Vector contexts = new Vector();
  int numcontexts = 0;
  int contextnumber = 0;

  Context mainc;
  public URL base;
  YoYoObject globalobj;
  /**
   * Ids are handed out in creation order starting at 0.
   */
  int id = ids++;
  static int ids = 0;
  
  public UberContext(URL base) {
    this.base = base;
    userVector.addElement(this);
    globalobj = new YoYoObject();
    YoYo.initConstants(globalobj);
    PrimStartup.initClasses(globalobj);
    try {
      URL u = YoYo.class.getResource("startup.yoyo");
      if (u == null) {
	System.out.println("System Error: startup.yoyo not found");
      }
      PrimFile.load(u.toString(), false,
	new Context(null, base, new PrintWriter(System.out, true), null, this));
    } catch (Exception e) {
      System.out.println("startup.yoyo not found");
      e.printStackTrace();
    }
    globalobj.defineValue(Symbol.lookup("shared-environment"),
			  communicationObject);
  }

  public void addContext(Context c) {
    // mainc is the first Context added; contextnum keeps counting up and is never reused, unlike
    // numcontexts, which falls on removal.
    if (mainc == null) mainc = c;
    contexts.addElement(c);
    c.contextnum = contextnumber++;
    numcontexts++;
  }

  public void removeContext(Context c) {
    contexts.removeElement(c);
    numcontexts--;
    // mainc is cleared only once the last Context is removed.
    if (numcontexts == 0) {
      mainc = null;
    }
  }

  public int numContexts() {
    return numcontexts;
  }

  public static void logoutUser(int id) {
    Enumeration e = userVector.elements();
    while (e.hasMoreElements()) {
      UberContext ub = (UberContext)e.nextElement();
      if (ub.id == id) {
	ub.logoutContexts();
	userVector.removeElement(ub);
	return;
      }
    }
  }

  public static UberContext getUberContext(int id) {
    Enumeration e = userVector.elements();
    while (e.hasMoreElements()) {
      UberContext ub = (UberContext)e.nextElement();
      if (ub.id == id) {
	return ub;
      }
    }
    return null;
  }

  public void logoutUser() {
    logoutContexts();
    userVector.removeElement(this);
  }

  private void logoutContexts() {
    Enumeration e = contexts.elements();
    while (e.hasMoreElements()) {
      Context c = (Context)e.nextElement();
      c.stop();
    }
    globalobj = null;
  }
}
