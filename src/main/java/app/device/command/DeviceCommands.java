/*
 * Supplies command byte sequences: fixed two-byte codes for plain commands, and builders for value
 * commands. A value command starts with 0x21, then a command byte, then one byte per rounded
 * value. No state is kept; everything is static.
 */
package app.device.command;

public class DeviceCommands {

    /**
     * All 32 codes start with 0x3F and differ only in the second byte. The numbering does not
     * follow that byte's order: commandCode06 is 0x65 while commandCode15 is 0x53.
     */
    public static final byte[] commandCode01 = new byte[] {0x3F,0x42};

    public static final byte[] commandCode02 = new byte[] {0x3F,0x43};

    public static final byte[] commandCode03 = new byte[] {0x3F,0x44};

    public static final byte[] commandCode04 = new byte[] {0x3F,0x45};

    public static final byte[] commandCode05 = new byte[] {0x3F,0x46};

    public static final byte[] commandCode06 = new byte[] {0x3F,0x65};

    public static final byte[] commandCode07 = new byte[] {0x3F,0x57};

    public static final byte[] commandCode08 = new byte[] {0x3F,0x63};

    public static final byte[] commandCode09 = new byte[] {0x3F,0x47};

    public static final byte[] commandCode10 = new byte[] {0x3F,0x48};

    public static final byte[] commandCode11 = new byte[] {0x3F,0x49};

    public static final byte[] commandCode12 = new byte[] {0x3F,0x4A};

    public static final byte[] commandCode13 = new byte[] {0x3F,0x4B};

    public static final byte[] commandCode14 = new byte[] {0x3F,0x4C};

    public static final byte[] commandCode15 = new byte[] {0x3F,0x53};

    public static final byte[] commandCode16 = new byte[] {0x3F,0x4D};

    public static final byte[] commandCode17 = new byte[] {0x3F,0x4E};

    public static final byte[] commandCode18 = new byte[] {0x3F,0x4F};

    public static final byte[] commandCode19 = new byte[] {0x3F,0x50};

    public static final byte[] commandCode20 = new byte[] {0x3F,0x51};

    public static final byte[] commandCode21 = new byte[] {0x3F,0x52};

    public static final byte[] commandCode22 = new byte[] {0x3F,0x54};

    public static final byte[] commandCode23 = new byte[] {0x3F,0x55};

    public static final byte[] commandCode24 = new byte[] {0x3F,0x58};

    public static final byte[] commandCode25 = new byte[] {0x3F,0x61};

    public static final byte[] commandCode26 = new byte[] {0x3F,0x62};

    public static final byte[] commandCode27 = new byte[] {0x3F,0x66};

    public static final byte[] commandCode28 = new byte[] {0x3F,0x67};

    public static final byte[] commandCode29 = new byte[] {0x3F,0x68};

    public static final byte[] commandCode30 = new byte[] {0x3F,0x69};

    public static final byte[] commandCode31 = new byte[] {0x3F,0x6A};

    public static final byte[] commandCode32 = new byte[] {0x3F,0x6B};

    // Each value is rounded and sent as a single byte, after a 0x21 marker and the command byte.
    public static byte[] buildSingleValueCommand(char code, float value) {
        // Math.round gives an int, %X prints it as hex, and parsing that back in base 16 returns
        // the same int; byteValue() then keeps its low 8 bits, as the char cast does for code.
        // Example: code 'A' with 12.6 rounds to 13, printed as D, giving 0x21 0x41 0x0D, and 300
        // prints as 12C and is sent as 0x2C. A negative value prints as eight hex digits, such as
        // FFFFFFFD for -3, which is too large for Integer.valueOf and throws
        // NumberFormatException.
        return new byte[] {0x21, (byte) code, Integer.valueOf(String.format("%X", Math.round(value)), 16).byteValue()};
    }

    /**
     * Builds a 16-byte command: 0x21, the fixed command byte 0x6D, then the fourteen arguments in
     * order. Each argument is converted exactly as in buildSingleValueCommand, with the same
     * low-byte truncation and the same failure on negative input.
     */
    public static byte[] buildBandCommand(float val01, float val02, float val03, float val04, float val05,
                                          float val06, float val07, float val08, float val09, float val10,
                                          float val11, float val12, float val13, float val14) {
        return new byte[] {
                0x21, 0x6D, Integer.valueOf(String.format("%X", Math.round(val01)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val02)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val03)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val04)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val05)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val06)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val07)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val08)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val09)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val10)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val11)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val12)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val13)), 16).byteValue(),
                Integer.valueOf(String.format("%X", Math.round(val14)), 16).byteValue()
        };
    }
}
