// Stand-in for PanoramaGL's PLCubeFaceOrientation (com.panoramagl.enumeration): the six cube faces.
package com.panoramagl.enumeration;

public enum PLCubeFaceOrientation {
    PLCubeFaceOrientationFront,
    PLCubeFaceOrientationBack,
    PLCubeFaceOrientationLeft,
    PLCubeFaceOrientationRight,
    PLCubeFaceOrientationUp,
    PLCubeFaceOrientationDown
}
