// Stand-in for the Flutter engine's loader: only the JNI bridge it holds.
package io.flutter.embedding.engine.loader

import io.flutter.embedding.engine.FlutterJNI

class FlutterLoader(@JvmField val flutterJNI: FlutterJNI)
