/*
 * Carries the HTTP status code of a failed API call alongside its message.
 */
package com.ralmenix.app

import java.io.IOException

class ApiHttpException(
    val statusCode: Int,
    message: String,
) : IOException(message)
