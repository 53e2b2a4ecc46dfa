// Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no registry serves:
// a Canvas that takes the whole screen from its construction, and nothing more.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas
  extends Canvas
{
  protected FullCanvas()
  {
    // Commands can still be added here, unlike Nokia's FullCanvas, whose addCommand throws
    // IllegalStateException.
    setFullScreenMode(true);
  }
}
