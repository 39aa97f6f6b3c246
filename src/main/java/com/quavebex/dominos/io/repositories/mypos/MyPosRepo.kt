/*
 * An empty class with no members; App's module holds a single instance.
 */
package com.quavebex.dominos.io.repositories.mypos

class MyPosRepo
