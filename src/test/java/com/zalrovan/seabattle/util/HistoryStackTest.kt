package com.zalrovan.seabattle.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HistoryStackTest {

    @Test
    fun anEmptyStackAnswersNullInsteadOfThrowing() {
        val stack = HistoryStack<String>()
        stack.push("menu")
        stack.push("options")

        assertEquals("options", stack.pop())
        assertEquals("menu", stack.pop())
        assertNull(stack.pop())
        assertNull(stack.peek())
    }
}
