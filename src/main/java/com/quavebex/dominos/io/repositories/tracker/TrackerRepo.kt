/*
 * An empty class without members; App's Koin module creates it once.
 */
package com.quavebex.dominos.io.repositories.tracker

class TrackerRepo
