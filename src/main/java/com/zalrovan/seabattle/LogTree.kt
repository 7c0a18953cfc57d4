/*
 * Turns a stack frame into an Android log tag and writes entries through android.util.Log, with o
 * routing them to Log.wtf.
 */
package com.zalrovan.seabattle

import android.os.Build
import android.util.Log

import d.c.a.a
import d.c.a.b_2

class LogTree : a() {

    override fun m(element: StackTraceElement): String {
        var tag = element.className
        val m = b_2.b_3.b.matcher(tag)
        if (m.find()) {
            tag = m.replaceAll("")
        }
        tag = tag.substring(tag.lastIndexOf('.') + 1)
        // Tag length limit was removed in API 24.
        return when {
            tag.length <= 23 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                String.format("%s (%s)", tag, element.lineNumber)
            }
            else -> {
                // Devices below API 24 get the first 23 chars, cut before any '$', plus the line
                // and method name.
                val tag2 = tag.substring(0, 23)
                return String.format(
                    "(%s.kt:%s#%s", tag2.split("$".toRegex())
                        .toTypedArray()[0], element.lineNumber, element.methodName
                )
            }
        }
    }

    override fun n(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }

    override fun o(tag: String, message: String) {
        Log.wtf(tag, message)
    }

}
