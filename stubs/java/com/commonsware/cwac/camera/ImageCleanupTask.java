// Stand-in for the CWAC camera library's ImageCleanupTask (not available here): only the rotation, in degrees,
// of the last picture taken, which views.YayeImageCamera sets and the screens read after the camera returns.
package com.commonsware.cwac.camera;

public class ImageCleanupTask {

	public static int imageOrientation;
}
