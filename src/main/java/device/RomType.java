/*
 * Lists the ROM families that RomInfo can report, each with a label that RomInfo.toString prints;
 * every label equals its constant's name. Android is the value RomInfo keeps when none of its
 * checks match.
 */
package device;

public enum RomType {
    Android("Android"),
    EMUI("EMUI"),
    MIUI("MIUI"),
    ColorOS("ColorOS"),
    RelameUI("RelameUI"), // Realme 的 UI
    OxygenOS("OxygenOS"), // 1+
    FuntouchOS("FuntouchOS"), // VIVO
    OriginOS("OriginOS"),
    Flyme("Flyme"),
    MyOS("MyOS"),
    ZUI("ZUI"),  //联想
    VIBE("VIBE"),
    SmartisanOS("SmartisanOS"),
    EUI("EUI"),
    QiKU("QiKU"),
    CoolLife("CoolLife"),  //酷派
    DidoOS("DidoOS"),  // PRIZE
    FreemeOS("FreemeOS"),
    AmigoOS("AmigoOS"),  // Gionee
    ASUS("ASUS"),
    LG("LG"),
    ONEUI("ONEUI"),  //SAMSUNG
    HTCSense("HTCSense"),  //HTC
    SONY("SONY"),
    HiOS("HiOS"),
    Google("Google")
    ;
    final public String label;
    RomType(String label){
        this.label=label;
    }
}
