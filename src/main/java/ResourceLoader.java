/*
 * Holds the medium system font that the screens draw with, and loads images from the root of the
 * JAR by putting a slash before the name.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class ResourceLoader
{
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

  static Image loadImage(String name) throws IOException
  {
    return Image.createImage("/" + name);
  }
}
