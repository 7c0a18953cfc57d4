package com.zalrovan.seabattle.ui

import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The inflated bounds by which ships placed too close to each other are found. */
class RectangleUtilsTest {

    @Test
    fun inflateGrowsARectangleAboutItsCentre() {
        val rectangle = Rectangle(10f, 20f, 100f, 50f)
        val inflated = RectangleUtilsKt.inflate(rectangle)
        assertEquals(rectangle.getCenter(Vector2()), inflated.getCenter(Vector2()))
        // by 60% of the shorter side
        assertEquals(130f, inflated.width, 0.001f)
        assertEquals(80f, inflated.height, 0.001f)

        // ships side by side overlap once inflated; a cell (55) apart, they do not
        val ship = RectangleUtilsKt.inflate(Rectangle(0f, 0f, 110f, 55f))
        // Each side grows by 16.5, so the ship ends at 126.5 and the next begins at 93.5.
        assertTrue(ship.overlaps(RectangleUtilsKt.inflate(Rectangle(110f, 0f, 55f, 55f))))
        // Edges at 126.5 and 148.5 leave a gap of 22.
        assertFalse(ship.overlaps(RectangleUtilsKt.inflate(Rectangle(165f, 0f, 55f, 55f))))
    }
}
