/*
 * RomInfo holds either device ROM identification or a set of drawing objects, depending on which
 * constructor runs, and kind records which. The no-argument constructor reads build constants and
 * then walks an ordered chain of system-property and brand checks. The first check that matches
 * sets the ROM type and a display string, and some branches also set a version. If no version was
 * found, one is built from the digit groups of the display string. matchesAny compares names
 * without regard to case against brand and manufacturer, so it gives useful results only after
 * those two fields are filled.
 */
package device;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import io.voodoo.adn.R;

import java.lang.ref.WeakReference;

import ui.Direction;
import util.PropUtils;

public final class RomInfo {
    // 0 = ROM info, 1 = drawing state created from a Context
    public final int kind;
    public Object manufacturer;
    public Object brand;
    public Object model;
    public final Object romType;
    public Object romVersion;
    public Object display;

    /**
     * Reads the context's resources at once, so context must not be null; the paint is set to
     * anti-alias and dither and takes a grey colour from resources.
     */
    public RomInfo(Context context) {
        kind = 1;
        // the drawing state shares the fields: context, bounds, path, matrix, paint and direction
        manufacturer = new WeakReference<>(context);
        brand = new RectF();
        model = new Path();
        romVersion = new Paint();
        display = Direction.BOTTOM;
        romType = new Matrix();
        ((Paint) romVersion).setAntiAlias(true);
        ((Paint) romVersion).setDither(true);
        ((Paint) romVersion).setColor(context.getResources().getColor(R.color.grey));
    }

    /**
     * Static version of matchesAny that takes the instance as a parameter; it casts brand and
     * manufacturer to String, so it only works on a kind 0 instance, and a null entry in names
     * throws.
     */
    public static boolean matches(RomInfo info, String[] names) {
        boolean matched = false;
        for (String n : names) {
            if (n.equalsIgnoreCase((String) info.brand) || n.equalsIgnoreCase((String) info.manufacturer)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public final boolean matchesAny(String... names) {
        for (String n : names) {
            if (n.equalsIgnoreCase((String) brand)) {
                return true;
            }
            if (n.equalsIgnoreCase((String) manufacturer)) {
                return true;
            }
        }
        return false;
    }

    public RomInfo() {
        kind = 0;
        // Every text field starts empty, so a failed Build read or an unmatched branch leaves an
        // empty string, not null.
        manufacturer = brand = model = romVersion = display = "";
        RomType type = RomType.Android;
        // Each Build read has its own try block, so one failure does not skip the others.
        try {
            manufacturer=Build.MANUFACTURER;
        }catch (Throwable ignored){
        }
        try {
            brand=Build.BRAND;
        }catch (Throwable ignored){
        }
        try {
            model=Build.MODEL;
        }catch (Throwable ignored){
        }
        //emui
        if (PropUtils.has("ro.build.version.emui")) {
            display=PropUtils.get("ro.build.version.emui");
            type=RomType.EMUI;
        }
        //miui
        else if (PropUtils.has("ro.miui.ui.version.name")) {
            display=PropUtils.get("ro.build.version.incremental");
            String rv="";
            if (display!=null){
                String[] sa=((String) display).split("\\.");
                for (int i=0; i<sa.length-1; i++) {
                    String part=sa[i].replaceAll("[^0-9]", "");
                    if (!TextUtils.isEmpty(part)){
                        if (!rv.isEmpty()){
                            rv+=".";
                        }
                        rv+=part;
                    }
                }
            }
            romVersion=rv;
            type=RomType.MIUI;
        }
        //ONEPLUS
        else if (matchesAny("ONEPLUS") && PropUtils.has("ro.rom.version")) {
            display=PropUtils.get("ro.rom.version");
            type=RomType.OxygenOS;
        }
        //ColorOS
        else if (PropUtils.has("ro.build.version.opporom") || PropUtils.has("ro.build.version.oplusrom")) {
            // Prefers the first property and falls back to the second when the first is empty.
            display=PropUtils.get("ro.build.version.opporom");
            if (TextUtils.isEmpty((String) display)){
                display=PropUtils.get("ro.build.version.oplusrom");
            }
            type=RomType.ColorOS;
        }
        //FuntouchOS
        else if (PropUtils.has("ro.vivo.os.version") || PropUtils.has("ro.vivo.os.build.display.id")) {

            // Takes both display and version straight from properties, so the digit fallback at
            // the end runs only if the version property is empty.
            display=PropUtils.get("ro.vivo.os.build.display.id");
            romVersion=PropUtils.get("ro.vivo.os.version");
            type=RomType.FuntouchOS;
        }
        //Flyme
        else if (PropUtils.has("ro.flyme.published") || PropUtils.has("ro.product.flyme.model")) {
            display=Build.DISPLAY;
            type=RomType.Flyme;
        }
        //MyOS
        else if (PropUtils.has("ro.build.MiFavor_version")) {
            display=PropUtils.get("ro.build.MiFavor_version");
            type=RomType.MyOS;
        }
        else if (matchesAny("NUBIA")) {
            display=PropUtils.get("ro.build.rom.id");
            type=RomType.MyOS;
        }
        //SmartisanOS
        else if (PropUtils.has("ro.smartisan.version")) {
            display=PropUtils.get("ro.smartisan.version");
            type=RomType.SmartisanOS;
        }
        //EUI
        else if (PropUtils.has("ro.letv.release.version")) {
            display=PropUtils.get("ro.letv.release.version");
            type=RomType.EUI;
        }
        //QiKU
        else if (matchesAny("360", "qiku") && PropUtils.has("ro.build.uiversion")) {
            display=PropUtils.get("ro.build.uiversion");
            type=RomType.QiKU;
        }
        //CoolLife
        else if (matchesAny("coolpad", "yulong")) {
            display=Build.DISPLAY;
            type=RomType.CoolLife;
        }
        //DidoOS
        else if (matchesAny("PRIZE")) {
            display=Build.DISPLAY;
            type=RomType.DidoOS;
        }
        //FreemeOS
        else if (PropUtils.has("ro.build.freeme.label")) {
            display=Build.DISPLAY;
            type=RomType.FreemeOS;
        }
        //AmigoOS
        else if (matchesAny("gionee", "amigo")) {
            display=Build.DISPLAY;
            type=RomType.AmigoOS;
        }
        //ZUI
        else if (matchesAny("lenovo", "zuk")) {
            display=Build.DISPLAY;
            type=RomType.ZUI;
        }
        //ASUS
        else if (matchesAny("ASUS")) {
            display=Build.DISPLAY;
            type=RomType.ASUS;
        }



        else if (matchesAny("lg", "lge")) {
            display=Build.DISPLAY;
            type=RomType.LG;
        }

        else if (matchesAny("samsung")) {
            display=Build.DISPLAY;
            type=RomType.ONEUI;
        }

        else if (matchesAny("htc")) {
            display=Build.DISPLAY;
            type=RomType.HTCSense;
        }
        else if (matchesAny("sony")) {
            display=Build.DISPLAY;
            type=RomType.SONY;
        }

        else if (matchesAny("realme")) {
            // The version keeps the last two underscore-separated parts; for example, "A_B_C_D"
            // gives "C_D", "A_B" gives "B", and a display with no underscore is kept whole.
            display=Build.DISPLAY;
            type=RomType.RelameUI;
            romVersion=display;
            String[] ss=((String) romVersion).split("_");
            if (ss.length>=3){
                romVersion=ss[ss.length-2]+"_"+ss[ss.length-1];
            }else if (ss.length==2){
                romVersion=ss[ss.length-1];
            }
        }
        else if (PropUtils.has("ro.tranos.type") || matchesAny("tecno")) {
            type=RomType.HiOS;
            // The model is replaced by the product name only when that property is non-empty.
            String tmp=PropUtils.get("ro.product.name");
            if (!TextUtils.isEmpty(tmp)){
                model=tmp;
            }
            tmp=PropUtils.get("ro.tranos.version");
            // Uses Build.DISPLAY when the version property is empty.
            display=TextUtils.isEmpty(tmp)?Build.DISPLAY:tmp;

        }

        else if (matchesAny("google")) {
            display=Build.DISPLAY;
            //normal android rom
            romVersion=Build.VERSION.RELEASE;
            type=RomType.Google;
        }
        else
        {
            // No check matched, so type keeps its initial Android value.
            display=Build.DISPLAY;

            //normal android rom
            romVersion=Build.VERSION.RELEASE;

        }

        romType=type;
        //如果没有拼出有效版本，再尝试展示版本中提取数字拼接
        if (!TextUtils.isEmpty((String) display)&&TextUtils.isEmpty((String) romVersion)){
            String[] displaySa=((String) display).split("\\.");
            String rv="";
            for (int i = 0; i<displaySa.length; i++) {
                String part=displaySa[i].replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(part)){
                    if (!rv.isEmpty()){
                        rv+=".";
                    }
                    rv+=part;
                }
            }
            if (!rv.isEmpty()){
                romVersion=rv;
            }
        }
    }

    @Override
    public final String toString() {
        // Only kind 0 prints ROM fields, using the enum label; an instance built from a Context
        // uses Object's default text, since its fields hold drawing objects.
        switch (kind) {
            case 0:
                return "RomInfo{" +
                       "romName=" + ((RomType) romType).label +
                       ", romVersion=" + romVersion +
                       '}';
            default:
                return super.toString();
        }
    }

}
