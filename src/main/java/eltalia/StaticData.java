/*
 * Exposes fixed byte arrays as public static final fields. final only fixes each reference, so the
 * elements of every array can still be changed by any code that reaches them, and such changes are
 * seen by all users.
 */
package eltalia;

public class StaticData {

    // placeholder value
    public final static byte[] privmod={0};
    // placeholder value
    public final static byte[] privexp={0};
    public final static byte[] pubmod={0,-88,-65,19,31,-48,92,48,78,-64,25,59,-5,-15,23,87,58,30,-29,
        44,-93,120,-88,-55,-104,-106,65,110,-1,-57,108,-95,-30,127,-110,-63,47,71,
        59,-75,114,66,-9,-85,-6,8,-48,112,11,8,23,-86,104,71,-63,-91,-37,127,-47,-1,
        -94,96,115,75,-119,32,-99,28,-74,-49,-103,2,5,64,90,74,-85,47,-41,-35,-22,
        30,-10,81,-76,-46,105,38,-31,48,-23,-2,-46,24,43,-126,-126,66,38,4,-60,-57,
        89,72,92,-50,11,-126,102,117,-87,5,-15,32,-5,-11,-112,64,-65,61,-65,-25,93,
        -44,-93,-15,-33,-55,-61};
    public final static byte[] pubexp={1,0,1};
}
