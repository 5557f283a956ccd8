/*
 * Produces random 32-character tokens used as request IDs. generateUniqueToken builds a fresh
 * RandomString over the 62 letters and digits, backed by SecureRandom, and returns the one string
 * it generates. Uniqueness rests only on randomness; nothing compares a token with earlier ones.
 */
package com.lorvera.sdk.utils

import java.security.SecureRandom
import java.util.Random

/**
 * Generate request ID
 */
class TokenGenerator {
    companion object {
        fun generateUniqueToken(): String {
            return RandomString(32).generate()
        }
    }

    /**
     * Generate random string
     */
    private class RandomString constructor(length: Int, random: Random = SecureRandom(), chars: String = RandomString.alphanum) {
        private val random: Random
        private val symbols: CharArray
        private val buffer: CharArray

        init {
            this.random = random
            // A length below 1 or an alphabet of fewer than two symbols throws
            // IllegalArgumentException.
            if (length < 1) {
                throw IllegalArgumentException()
            } else if (chars.length < 2) {
                throw IllegalArgumentException()
            } else {
                symbols = chars.toCharArray()
                buffer = CharArray(length)
            }
        }

        fun generate(): String {
            val length = this.buffer.size

            // Each position draws an index in 0 until symbols.size, so every symbol is equally
            // likely on each draw.
            for(i in 0 until length) {
                this.buffer[i] = this.symbols[this.random.nextInt(this.symbols.size)]
            }
            return String(this.buffer)
        }

        companion object {
            internal val upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            internal val digits = "0123456789"
            internal val lower = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".lowercase()
            internal val alphanum = upper + lower + digits  // 0-9a-zA-Z
        }
    }
}
