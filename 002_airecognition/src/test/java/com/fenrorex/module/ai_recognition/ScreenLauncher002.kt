package com.fenrorex.module.ai_recognition

/** 001's ScreenLauncher with 002's classes: mvn -q -pl 002_airecognition test -Dtest=ScreenLauncher002 */
class ScreenLauncher002 : ScreenLauncher()
