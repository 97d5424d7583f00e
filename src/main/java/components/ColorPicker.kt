/*
 * Shows a dialog for picking a colour that comes in and goes out as six hex digits of RGB, plus a
 * small swatch for showing such a value. ColorPicker converts the incoming hex to hue, saturation
 * and lightness and keeps those three as state. The displayed Color and its hex text are derived
 * from that state, so the hue slider, both GradientSlider rows and the text field all edit the
 * same three values. A complete six-digit entry in the text field goes through rgbToHsl back into
 * that state. Each slider paints its own colour strip behind itself and leaves the real track slot
 * empty.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * hexColor is read only inside unkeyed remember blocks, so a different value passed in later does
 * not reset the picker while it stays composed. onChange receives six hex digits when OK is
 * pressed.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalStdlibApi::class)
@Composable
fun ColorPicker(hexColor: String, onCancel: () -> Unit, onChange: (String) -> Unit) {
    // The pattern needs at least one character, so onValueChange lets the empty field through
    // separately.
    val hexChars = remember { Regex("^[0-9a-fA-F]+$") }
    // Prefixing an opaque alpha byte makes the Long read as ARGB; for example "ff8000" becomes
    // 0xffff8000 and then roughly h 30, s 1, l 0.5.
    val colorIn = remember { mutableStateOf(("ff$hexColor".lowercase().toLong(radix = 16)).let { rgbToHsl(Color(it)) }) }
    val h = remember { mutableStateOf(colorIn.value.h) }
    val s = remember { mutableStateOf(colorIn.value.s) }
    val l = remember { mutableStateOf(colorIn.value.l) }
    // Keyed on all three components, so a slider move or a complete hex entry rebuilds the
    // displayed colour.
    val color = remember(h.value, s.value, l.value) { mutableStateOf(Color.hsl(h.value,s.value,l.value)) }
    // toHexString gives eight ARGB digits, and dropping the first two removes the alpha, so
    // 0xffff8000 gives "ffff8000" and then "ff8000". Because this is keyed on the colour, text
    // typed by hand stays until the colour changes.
    val hex = remember(color.value) { mutableStateOf(color.value.toArgb().toHexString().substring(2)) }

    // Closing the card counts as cancelling.
    DialogCard(
        width = 300.dp,
        onClose = { onCancel() }
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.padding(vertical = 10.dp).size(75.dp)
                    .clip(MaterialTheme.shapes.medium)
                    .background(color.value)
            )
            BasicTextField(
                value = hex.value,
                onValueChange = { 
                    if(it.isEmpty() || it.length <= 6 && hexChars.matches(it)){
                        // Partial input stays in the field but leaves the colour alone until all
                        // six digits are present.
                        hex.value = it
                        // A full entry is parsed like the initial value and pushed into h, s and
                        // l, which regenerates color and then hex from them.
                        if(it.length == 6){
                            val argb = "ff$it".lowercase()
                            val hsl = rgbToHsl(Color(argb.toLong(radix = 16)))
                            h.value = hsl.h
                            s.value = hsl.s
                            l.value = hsl.l
                        }
                    }
                },
                modifier = Modifier.border(1.dp, Color.Gray).padding(vertical = 10.dp).align(Alignment.CenterHorizontally),
                textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Center)
            )

            
            // Hue slider over 0..360 degrees, painted with every hue at the current saturation and
            // lightness.
            Slider(
                h.value,
                { h.value = it },
                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp).drawBehind {
                    // Hue strip with rounded ends
                    val endPad = 8.dp.toPx()
                    // Strip width without the rounded caps at each end; endPad is 8 dp converted
                    // to pixels.
                    val fullWidth = size.width - 2 * endPad
                    val height = size.height
                    // One strip per whole degree needs more than 360 px, so on a narrower slider
                    // no hue strip is drawn.
                    if(fullWidth > 360){
                        // Each degree gets 1/360 of the width but is painted 1.3 times as wide, so
                        // it overlaps the next one. For example, 368 px gives steps of about 1.02
                        // px and strips about 1.33 px wide.
                        val colorWidth = fullWidth / 360
                        val fatColorWidth = colorWidth * 1.3f
                        var x = endPad
                        // Sweeping -180 degrees from the top (-90) passes through the left side,
                        // giving the left half of an ellipse 2 * endPad wide, painted in hue 0.
                        drawArc(
                            Color.hsl(0f, s.value, l.value),
                            startAngle = -90f, sweepAngle = -180f, useCenter = true,
                            topLeft = Offset(2f,0f),
                            Size(endPad * 2, height)
                        )
                        // Hue i lands at x = endPad + i * colorWidth.
                        repeat(360) { i ->
                            drawRect(
                                Color.hsl(i.toFloat(), s.value, l.value),
                                topLeft = Offset(x, 0f),
                                Size(fatColorWidth, height)
                            )
                            x += colorWidth
                        }
                        // The clockwise half gives the right cap, painted in hue 360.
                        drawArc(
                            Color.hsl(360f, s.value, l.value),
                            startAngle = -90f, sweepAngle = 180f, useCenter = true,
                            topLeft =  Offset(fullWidth - 2,0f),
                            Size(endPad * 2, height)
                        )
                    }
                },
                // The track is drawn in drawBehind. The slot stays empty but fills the width,
                // because the slider takes its width, and the span it answers over, from the track.
                track = { Spacer(Modifier.fillMaxWidth()) },
                valueRange = 0f..360f
            )
            // Saturation row runs from grey at 0 to the full colour at 1, for the current hue and
            // lightness.
            GradientSlider(s, Color.hsl(h.value,0f,l.value), Color.hsl(h.value,0.5f,l.value), Color.hsl(h.value,1f,l.value))
            // Lightness row runs from black at 0 through the full colour at 0.5 to white at 1.
            GradientSlider(l, Color.hsl(h.value,s.value,0f), Color.hsl(h.value,s.value,0.5f), Color.hsl(h.value,s.value,1f))
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                ActionButton("Cancel") { onCancel() }
                // The typed text is sent only when it is complete. For example, after typing just
                // "12a", OK sends the hex of the colour still shown.
                ActionButton("OK") { onChange(hex.value.takeIf { it.length == 6 } ?: color.value.toArgb().toHexString().substring(2)) }
            }
        }
    }
}

/**
 * Binds a 0..1 slider to state and paints a three-stop horizontal gradient behind it, between
 * rounded caps in the first and last colour. Callers pass the colours for 0, 0.5 and 1, so the
 * strip previews what each position yields.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GradientSlider(state: MutableState<Float>, startColor: Color, midColor: Color, endColor: Color){
    Slider(
        state.value,
        { state.value = it },
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp).drawBehind {
            val endPad = 8.dp.toPx()
            val fullWidth = size.width - 2 * endPad
            val height = size.height
            drawArc(
                startColor,
                startAngle = -90f, sweepAngle = -180f, useCenter = true,
                topLeft = Offset(2f,0f),
                Size(endPad * 2, height)
            )
            // The gradient covers the width between the two caps.
            drawRect(
                Brush.horizontalGradient(listOf(startColor, midColor, endColor)),
                topLeft = Offset(endPad, 0f),
                Size(fullWidth, height)
            )
            drawArc(
                endColor,
                startAngle = -90f, sweepAngle = 180f, useCenter = true,
                topLeft =  Offset(fullWidth - 2,0f),
                Size(endPad * 2, height)
            )
        },
        // The track is drawn in drawBehind. The slot stays empty but fills the width, because the
        // slider takes its width, and the span it answers over, from the track.
        track = { Spacer(Modifier.fillMaxWidth()) },
        valueRange = 0f..1f
    )
}

// Hue in degrees 0 until 360, saturation and lightness in 0..1, as Color.hsl takes them.
private data class HslColor(val h: Float, val s: Float, val l: Float)

/**
 * Converts an sRGB colour with 0..1 components using its largest and smallest component. Lightness
 * is their mean, saturation is their spread scaled by lightness, and the largest component chooses
 * the hue formula. For example, ff0080 (r 1, g 0, b about 0.5) gives max 1, min 0, l 0.5, s 1, and
 * h about -30, which wraps to about 330.
 */
@Suppress("ConvertTwoComparisonsToRangeCheck")
private fun rgbToHsl(rgb: Color): HslColor {
    /**
     * 0 for red, 1 for green, 2 for blue.
     */
    var whichMax = 0
    var max = rgb.red; var min = max
    // Find the greatest and the smallest component
    if(rgb.green > rgb.red){
        if(rgb.green > rgb.blue){
            // Green greatest
            max = rgb.green
            whichMax = 1
            // With green largest, min stays red unless blue is lower.
            if(rgb.red > rgb.blue)
                min = rgb.blue
        } else {
            // Blue greatest
            max = rgb.blue
            whichMax = 2
        }
    } else {
        if(rgb.green > rgb.blue) {
            // Red greatest
            min = rgb.blue
        } else {
            // Green smallest
            min = rgb.green
            // When blue only ties red, red stays the max, because ties keep the earlier default.
            if(rgb.blue > rgb.red) {
                max = rgb.blue
                whichMax = 2
            }
        }
    }
    var h = 0f; var s = 0f
    /**
     * Equal max and min means a grey, which leaves hue and saturation at 0.
     */
    val l = (min + max) / 2f
    // If there is a difference then we have a color value
    if(min != max) {
        // Calculate saturation
        s = if (l <= 0.5) (max - min) / (max + min) else (max - min) / (2 - max - min)
        // Calculate hue
        when (whichMax) {
            // Each formula places hue within 60 degrees of its primary: red at 0, green at 120 (2
            // * 60), blue at 240 (4 * 60).
            0 -> h = (rgb.green - rgb.blue) / (max - min) * 60
            1 -> h = (2f + (rgb.blue - rgb.red) / (max - min)) * 60
            else -> h = (4f + (rgb.red - rgb.green) / (max - min)) * 60
        }
        // Only the red branch can go negative, which happens when blue exceeds green.
        if(h < 0)
            h += 360f
    }
    return HslColor(h, s,l)
}

/**
 * Shows a 20 dp square in the given colour, or a bordered square with an X when it is null. A
 * non-null color must be hex text with no leading '#', because toLong throws NumberFormatException
 * otherwise.
 */
@Composable
fun ColorSwatch(color: String?, modifier: Modifier = Modifier){
    if(color != null){
        Box(
            modifier = modifier.size(20.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color(("ff$color").lowercase().toLong(radix = 16)))
        )
    } else {
        Box(
            modifier = modifier.size(20.dp).border(1.dp, MaterialTheme.colorScheme.onSurface)
        ) {
            Text(
                text = "X",
                modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                textAlign = TextAlign.Center,
                fontSize = 16.sp
            )
        }
    }
}
