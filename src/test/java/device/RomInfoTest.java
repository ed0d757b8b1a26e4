/*
 * Checks how RomInfo picks a ROM type, display string, version and model from the maker name,
 * Build fields and system properties. The rom helper sets these through Robolectric shadows and
 * reflection, then builds a fresh RomInfo, which reads them in its constructor. Properties stay
 * set for the rest of a test, so a later plain constructor call still sees them. The tests show
 * that the first matching maker rule decides the type, and that a rule with no version falls back
 * to the digits and dots of the display. A separate constructor taking a Context fills the same
 * fields with drawing state.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;

import ui.Direction;

@RunWith(RobolectricTestRunner.class)
public class RomInfoTest {

    // Sets maker (brand and manufacturer), Build.DISPLAY and key/value property pairs, then reads.
    // Properties stay set until the test ends, so later reads in a test still see them.
    private static RomInfo rom(String maker, String display, String... props) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        // DISPLAY is a static final field, so it is written through reflection rather than a
        // shadow setter.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        for (int i = 0; i < props.length; i += 2) {
            ShadowSystemProperties.override(props[i], props[i + 1]);
        }
        return new RomInfo();
    }

    @Test
    public void detectsRomFromBuildAndProperties() {
        ShadowBuild.setModel("P40");
        // The display comes from the version property, not from Build.DISPLAY ("X"), and the
        // version keeps only the part from the first digit on.
        RomInfo info = rom("HUAWEI", "X", "ro.build.version.emui", "EmotionUI_12.0.0");
        assertEquals(RomType.EMUI, info.romType);
        assertEquals("EmotionUI_12.0.0", info.display);
        assertEquals("12.0.0", info.romVersion);
        assertEquals("P40", info.model);
        assertEquals("RomInfo{romName=EMUI, romVersion=12.0.0}", info.toString());
        // Matching ignores case, so lower-case names match the upper-case maker; an empty name
        // array never matches.
        assertTrue(RomInfo.matches(info, new String[] {"xiaomi", "huawei"}));
        assertFalse(RomInfo.matches(info, new String[] {"xiaomi"}));
        assertFalse(RomInfo.matches(info, new String[0]));
    }

    @Test
    public void tecnoTakesProductNameAndVivoKeepsVersionProperty() {
        // For this maker, the model comes from ro.product.name rather than Build.MODEL, and the
        // display stays Build.DISPLAY.
        RomInfo tecno = rom("TECNO", "HiOS 8.6", "ro.product.name", "KG5");
        assertEquals(RomType.HiOS, tecno.romType);
        assertEquals("KG5", tecno.model);
        assertEquals("HiOS 8.6", tecno.display);
        assertEquals("8.6", tecno.romVersion);

        // Here both the display and the version come from properties: the display-id property
        // becomes the display, and the version property is used as it is.
        RomInfo vivo = rom("vivo", "X", "ro.vivo.os.version", "13",
                "ro.vivo.os.build.display.id", "PD2183_A_13.0.12.3");
        assertEquals(RomType.FuntouchOS, vivo.romType);
        assertEquals("PD2183_A_13.0.12.3", vivo.display);
        assertEquals("13", vivo.romVersion);
    }

    @Test
    public void firstMatchingBranchWins() {
        // a OnePlus without ro.rom.version falls through to ColorOS
        RomInfo info = rom("OnePlus", "X", "ro.build.version.oplusrom", "V13.1");
        assertEquals(RomType.ColorOS, info.romType);
        assertEquals("V13.1", info.display);
    }

    @Test
    public void drawingStateUsesGreyAntiAliasedPaintFacingBottom() {
        Context context = RuntimeEnvironment.getApplication();
        RomInfo state = new RomInfo(context);
        // The Context constructor stores a Paint in the romVersion field, a Direction in display
        // and a weak reference to the context in manufacturer.
        Paint paint = (Paint) state.romVersion;
        // The colour is opaque mid-grey in ARGB form.
        assertEquals(0xFF888888, paint.getColor());
        assertTrue(paint.isAntiAlias());
        assertTrue(paint.isDither());
        assertSame(Direction.BOTTOM, state.display);
        assertSame(context, ((WeakReference<?>) state.manufacturer).get());
    }

    @Test
    public void miuiVersionDropsLastIncrementalSegment() {
        RomInfo info = rom("Xiaomi", "X", "ro.miui.ui.version.name", "V125",
                "ro.build.version.incremental", "V12.5.3.0.RKHCNXM");
        assertEquals(RomType.MIUI, info.romType);
        assertEquals("V12.5.3.0.RKHCNXM", info.display);
        assertEquals("12.5.3.0", info.romVersion);
        // no dot leaves the MIUI rule empty, so the display fallback keeps every digit
        ShadowSystemProperties.override("ro.build.version.incremental", "V816");
        assertEquals("816", new RomInfo().romVersion);
    }

    @Test
    public void realmeKeepsTrailingUnderscoreParts() {
        // The version is everything after the first underscore, so RMX3301_11_A.30 gives 11_A.30.
        assertEquals("11_A.30", rom("realme", "RMX3301_11_A.30").romVersion);
        assertEquals("A.30", rom("realme", "RMX3301_A.30").romVersion);
        // With no underscore, the whole display is returned.
        assertEquals("RMX3301", rom("realme", "RMX3301").romVersion);
        assertEquals(RomType.RelameUI, rom("realme", "RMX3301").romType);
    }

    @Test
    public void fallsBackToDisplayDigits() {
        assertEquals("9.2.3.1", rom("Meizu", "Flyme 9.2.3.1A", "ro.flyme.published", "true").romVersion);
        assertEquals("", rom("Meizu", "Flyme", "ro.flyme.published", "true").romVersion);
    }

    @Test
    public void plainAndroidUsesRelease() {
        ShadowBuild.setVersionRelease("14");
        // An unknown maker gets the Android type, with the version taken from
        // Build.VERSION.RELEASE ("14").
        RomInfo info = rom("acme", "AP1A.240405.002");
        assertEquals(RomType.Android, info.romType);
        assertEquals("AP1A.240405.002", info.display);
        assertEquals("14", info.romVersion);
        assertEquals(RomType.Google, rom("google", "X").romType);
        // an empty release falls back to the display's digits
        ShadowBuild.setVersionRelease("");
        // Dropping the letters from AP1A.240405.002 leaves 1.240405.002.
        assertEquals("1.240405.002", rom("acme", "AP1A.240405.002").romVersion);
    }
}
