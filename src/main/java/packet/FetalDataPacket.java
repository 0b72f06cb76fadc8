package packet;

/**
 * One 250 ms sample of the fetal monitor, decoded by AudioRecorder from a data frame.
 * fhr1/fhr2 are heart rates in bpm (0 = none), toco the contraction value, afm the automatic
 * fetal movement curve value, fhrSignal the signal quality 0..3 and devicePower the battery level
 * 1..4. The isHave* fields are 1 while the device has that probe's signal. afmCount is 1 when the
 * device detected a movement, fmCount 1 when a manual movement mark was sent, tocoReset 1 when a
 * toco reset command was sent since the previous sample.
 */
public class FetalDataPacket {
    public int fhr1;
    public int fhr2;
    public int toco;
    public int afm;
    public int fhrSignal;
    public int devicePower;
    public int isHaveFhr;
    public int isHaveToco;
    public int isHaveAfm;
    public int afmCount;
    public int fmCount;
    public int tocoReset;
}
