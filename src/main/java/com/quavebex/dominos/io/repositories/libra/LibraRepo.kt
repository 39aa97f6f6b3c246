/*
 * Declares an empty class with no members; App makes one shared instance.
 */
package com.quavebex.dominos.io.repositories.libra

class LibraRepo
