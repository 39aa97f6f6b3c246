/*
 * An empty class without members, created once by App's Koin module.
 */
package com.quavebex.dominos.io.repositories.jcc

class JccRepo
