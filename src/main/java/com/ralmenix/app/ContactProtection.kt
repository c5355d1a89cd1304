/*
 * Decides whether a chat message tries to share contact details. It first checks the lowercased
 * text for a few direct phrases, then rewrites spoken "at" and "dot", misspelled or spaced brand
 * names and spelled-out digits. Regexes for email, phone, link and handle then run on the
 * rewritten text, followed by a total digit count, brand names with digits and a list of intent
 * phrases. The first rule that matches decides the result, and a message that matches none is not
 * blocked. The object keeps no state between calls.
 */
package com.ralmenix.app

object ContactProtection {
    /**
     * Holds the verdict. The reason and confidence are null only when nothing matched.
     */
    data class Result(
        val blocked: Boolean,
        val reason: String?,
        val confidence: String?
    )

    fun scan(message: String): Result {
        val lowerMessage = message.lowercase()
        
        // Immediate blocking for common patterns
        if (lowerMessage.contains("whatsapp me") || lowerMessage.contains("whatsap me") || 
            lowerMessage.contains("telegram me") || lowerMessage.contains("tele gram")) {
            // This runs on the raw lowercased text, so these phrases are caught before any
            // rewriting can change them.
            return Result(blocked = true, reason = "contact_request", confidence = "medium")
        }

        // 1. Clean and Normalize
        var normalized = message.lowercase()

        // 2. Handle "At" and "Dot" variations
        normalized = normalized.replace(Regex("""(?i)\s+(?:at|\(at\)|\[at\])\s+"""), "@")
        normalized = normalized.replace(Regex("""(?i)\s+(?:dot|\(dot\)|\[dot\])\s+"""), ".")

        // 3. Brand Normalization (including common misspellings)
        normalized = normalized.replace(Regex("(?i)\\b(?:zerro|zero(?:o|r)*)\\b"), "zero")
        normalized = normalized.replace(Regex("(?i)\\b(?:telerrgrram|telerrgram|telegrram|telegeram)\\b"), "telegram")
        normalized = normalized.replace(Regex("(?i)\\b(?:whatsap|whastapp|watsap|watsapp)\\b"), "whatsapp")
        /**
         * These plain replaces also apply inside longer words, unlike the word-bounded regex
         * above.
         */
        normalized = normalized.replace("whatsap", "whatsapp")
        normalized = normalized.replace("whastapp", "whatsapp")
        normalized = normalized.replace("watsap", "whatsapp")
        normalized = normalized.replace("watsapp", "whatsapp")
        normalized = normalized.replace(Regex("(?i)\\b(?:instgram|insta)\\b"), "instagram")
        normalized = normalized.replace(Regex("(?i)\\b(?:facebok|fb)\\b"), "facebook")

        // 4. Fix Spacing in Brands
        normalized = normalized.replace(Regex("""(?i)\btele\s*gram\b"""), "telegram")
        normalized = normalized.replace(Regex("""(?i)\bwhats\s*app\b"""), "whatsapp")
        normalized = normalized.replace(Regex("""(?i)\binsta\s*gram\b"""), "instagram")
        normalized = normalized.replace(Regex("""(?i)\bface\s*book\b"""), "facebook")
        normalized = normalized.replace(Regex("""(?i)\bsnap\s*chat\b"""), "snapchat")
        normalized = normalized.replace(Regex("""(?i)\btik\s*tok\b"""), "tiktok")
        normalized = normalized.replace(Regex("""(?i)\blinked\s*in\b"""), "linkedin")
        normalized = normalized.replace(Regex("""(?i)\bwe\s*chat\b"""), "wechat")
        /**
         * With spacing allowed to be zero, "t me" and "tme" both become "t.me", and "wa me"
         * becomes "wa.me". The URL pattern then matches both.
         */
        normalized = normalized.replace(Regex("""(?i)\bt\s*me\b"""), "t.me")
        normalized = normalized.replace(Regex("""(?i)\bwa\s*me\b"""), "wa.me")
        
        // 5. Common Number Obfuscations
        val numberMap = mapOf(
            "zero" to "0", "oh" to "0",
            "one" to "1", "two" to "2", "three" to "3", "four" to "4",
            "five" to "5", "six" to "6", "seven" to "7", "eight" to "8", "nine" to "9"
        )
        
        /**
         * Only whole words are replaced, so "someone" keeps its "one". "five five five one two
         * three four five six seven" becomes ten digits separated by spaces, which the phone
         * pattern accepts.
         */
        numberMap.forEach { (spoken, digit) ->
            normalized = normalized.replace(Regex("""(?i)\b""" + Regex.escape(spoken) + """\b"""), digit)
        }

        // 6. Pattern Detection on Normalized String
        val emailPattern = Regex("""[a-z0-9._%+-]+@[a-z0-9.-]+\.[a-z]{2,}""")
        /**
         * Matches 10 to 15 digits, each optionally followed by spaces, brackets, dots or dashes.
         * The lookarounds stop a match from starting or ending in the middle of a longer digit
         * run.
         */
        val phonePattern = Regex("""(?<!\d)(?:\+?\d[\s().-]*){10,15}(?!\d)""")
        val urlPattern = Regex("""(?:https?://|www\.|(?:[a-z0-9-]+\.)+[a-z]{2,})(?:[/#?][^\s]*)?""")
        /**
         * The lookbehind skips an "@" that follows a word character, such as one inside an email
         * address. The text after it needs at least three characters.
         */
        val handlePattern = Regex("""(?<![\w.+-])@[a-z0-9_.]{3,}""")

        /**
         * The checks run in this order, so text that matches both the email and URL patterns is
         * reported as "email".
         */
        if (emailPattern.containsMatchIn(normalized)) return Result(true, "email", "high")
        if (phonePattern.containsMatchIn(normalized)) return Result(true, "phone_number", "high")
        if (urlPattern.containsMatchIn(normalized)) return Result(true, "external_link", "high")
        if (handlePattern.containsMatchIn(normalized)) return Result(true, "social_handle", "high")

        // 7. Intent Detection
        val onlyDigits = normalized.replace(Regex("[^0-9]"), "")
        /**
         * Counts every digit anywhere in the message. For example, "room 12, floor 3, code 4567,
         * pin 890" has ten digits in total and is blocked as a phone number.
         */
        if (onlyDigits.length in 10..15) return Result(true, "phone_number", "high")

        val brands = listOf("telegram", "whatsapp", "instagram", "facebook", "snapchat", "tiktok", "linkedin", 
                         "discord", "signal", "threads", "viber", "skype", "wechat", "imo", "t.me", "wa.me")
        /**
         * A brand name together with at least three digits is blocked, for example "telegram 123".
         */
        if (onlyDigits.length >= 3 && brands.any { normalized.contains(it) }) {
            return Result(true, "contact_request", "medium")
        }
        
        // Direct contact phrases on the normalized text
        if (normalized.contains("whatsapp me") || normalized.contains("whatsap me") || 
            normalized.contains("telegram me") || normalized.contains("tele gram")) {
            return Result(true, "contact_request", "medium")
        }

        val intents = listOf(
            "call me", "text me", "message me", "dm me", "contact me", "reach me", "add me", "follow me", "chat me", "talk to me",
            "whatsapp me", "telegram me", "send me your", "give me your", "phone number", "my number", "your number",
            "my phone", "your phone", "share your number", "send your number", "what's your whatsapp", "what is your whatsapp",
            "whatsapp number", "telegram number", "instagram handle", "snapchat username", "message me on", "add me on", "find me on",
            "continue outside", "outside this app"
        )
        if (intents.any { normalized.contains(it) }) return Result(true, "contact_request", "medium")

        return Result(false, null, null)
    }

    /**
     * Gives only the yes or no part of the scan.
     */
    fun containsContactDetails(message: String): Boolean {
        return scan(message).blocked
    }
}
