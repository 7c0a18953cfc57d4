/*
 * Loads and holds the game's fonts, skins, translations and sounds through a ktx AssetStorage, and
 * frees them in dispose. loadSplashScreenAssets builds a small splash skin from one font.
 * loadAssets generates nine FreeType fonts, passes them by name into the main skin's loader, adds
 * two effect atlases cut from textures, and hands the skin to VisUI. Both call loadTranslations,
 * which picks a locale from the saved preferences and writes the resolved language back.
 * getLanguages reads the i18n/languages list, which decides which language codes are accepted.
 */
package com.zalrovan.seabattle.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.loaders.I18NBundleLoader
import com.badlogic.gdx.assets.loaders.SkinLoader
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.I18NBundle
import com.badlogic.gdx.utils.ObjectMap
import com.zalrovan.seabattle.Preferences
import com.kotcrab.vis.ui.VisUI
import ktx.assets.async.AssetStorage
import ktx.assets.disposeSafely
import ktx.freetype.async.registerFreeTypeFontLoaders
import java.util.Locale

/**
 * The class does not own the storage's lifecycle from construction, but dispose releases
 * everything the storage holds.
 */
class Assets(private val assetStorage: AssetStorage) : Disposable {

    /**
     * Starts as an empty Skin and is replaced in loadAssets, so reading skin before that call
     * gives a skin with no styles.
     */
    private var uiSkin = Skin()
    /**
     * Replaced by loadSplashScreenAssets; only this class can set it.
     */
    var splashSkin = Skin()
        private set
    
    /**
     * An empty bundle until loadTranslations or loadBundle replaces it.
     */
    var i18n = I18NBundle()
        private set
    
    /**
     * Keyed by the sound's asset path, e.g. sounds["sounds/click.wav"], and filled only by
     * loadSounds.
     */
    val sounds = mutableMapOf<String, Sound>()
    val skin: Skin
        get() = uiSkin

    /**
     * Read at construction, so savedLocale can use the stored language on the first load.
     */
    val preferences =
        Preferences().load()

    suspend fun loadAssets() {
        // Lets the storage load .otf fonts from a FreeTypeFontLoaderParameter, so it must come
        // before any of the font loads below.
        assetStorage.registerFreeTypeFontLoaders()

        loadTranslations()

        // The keys become the font names the skin JSON can refer to, and the values are the
        // generated BitmapFonts.
        val fonts = ObjectMap<String, Any>()
        // Every font uses its own asset key while fontFileName points at the same Exo2 file,
        // because the storage identifies assets by key. Distinct keys let one file be generated
        // several times at different sizes.
        assetStorage.load<BitmapFont>(
            "splash-screen-start-medium-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 36
                // Glyphs are generated only for these characters, covering Cyrillic, Latin with
                // umlauts, digits and punctuation. Any other character has no glyph in this font.
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                // Linear filtering keeps the generated glyphs smooth when text is drawn scaled.
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("splash-screen-start-medium", it)
        }
        assetStorage.load<BitmapFont>(
            "scoreboard-medium-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 24
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("scoreboard-medium", it)
        }
        assetStorage.load<BitmapFont>(
            "buttons-medium-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 32
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("buttons-medium", it)
        }
        assetStorage.load<BitmapFont>(
            "buttons-small-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 25
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("buttons-small", it)
        }
        // This has the same size, 32, as buttons-medium, but a separate key, so the storage
        // generates a separate font instance.
        assetStorage.load<BitmapFont>(
            "main-menu-buttons-medium-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 32
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("main-menu-buttons-medium", it)
        }
        // At 12 this is the smallest of the generated sizes.
        assetStorage.load<BitmapFont>(
            "side-panel-small-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 12
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("side-panel-small", it)
        }
        assetStorage.load<BitmapFont>(
            "chat-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 23
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("chat", it)
        }
        assetStorage.load<BitmapFont>(
            "chat-date-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 18
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("chat-date", it)
        }
        assetStorage.load<BitmapFont>(
            "dialog-widget-medium-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 32
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("dialog-widget-medium", it)
        }

        // This runs only after all nine fonts are in the map, so the skin JSON can resolve them by
        // name. The atlas path gives the skin its texture regions.
        uiSkin = assetStorage.load(
            AssetDescriptor("skin/skin.json", Skin::class.java, SkinLoader.SkinParameter("skin/skin.atlas", fonts))
        )
        // Adds regions named "water splash effect_0" up to "_15" (4 × 4 = 16 cells). The texture
        // is created directly from a file, not through the storage, which is why dispose frees it
        // by hand.
        skin.addRegions(
            buildAtlas(4, 4, "water splash effect", Texture(Gdx.files.internal("effects/water splash effect.png")))
        )
        // A 3 × 3 grid gives regions "explosion effect_0" to "_8".
        skin.addRegions(
            buildAtlas(3, 3, "explosion effect", Texture(Gdx.files.internal("effects/explosion effect.png")))
        )
        // The guard stops a second loadAssets call from loading VisUI again over the first skin.
        if (!VisUI.isLoaded()) {
            VisUI.load(skin)
        }
    }

    /**
     * Each load is awaited before the next starts, so the sounds load one after another. A failed
     * load stops the rest from being added to the map.
     */
    suspend fun loadSounds() {
        assetStorage.load<Sound>("sounds/click.wav").also {
            sounds["sounds/click.wav"] = it
        }
        assetStorage.load<Sound>("sounds/bell.ogg").also {
            sounds["sounds/bell.ogg"] = it
        }
        assetStorage.load<Sound>("sounds/fire.ogg").also {
            sounds["sounds/fire.ogg"] = it
        }
        assetStorage.load<Sound>("sounds/bomb_miss.ogg").also {
            sounds["sounds/bomb_miss.ogg"] = it
        }
        assetStorage.load<Sound>("sounds/bomb_hit.ogg").also {
            sounds["sounds/bomb_hit.ogg"] = it
        }
        assetStorage.load<Sound>("sounds/bomb_fly.ogg").also {
            sounds["sounds/bomb_fly.ogg"] = it
        }
    }

    // Cuts the texture into a cols x rows grid and names the regions "<name>_<index>"
    private fun buildAtlas(col: Int, rows: Int, name: String, texture: Texture): TextureAtlas {
        val atlas = TextureAtlas()
        // The index is the region's position in the list splitTextures returns, so region names
        // follow that list's order.
        WidgetFactory.INSTANCE.splitTextures(col, rows, texture).forEachIndexed { index, textureRegion ->
            atlas.addRegion("${name}_$index", textureRegion)
        }
        return atlas
    }

    /**
     * Maps the stored code to the bundle locale. An empty value means the device default is used.
     * "en" maps to the root locale, so the base strings file is chosen. Any other code, e.g. "de",
     * becomes Locale("de").
     */
    private fun savedLocale(): Locale {
        return when {
            preferences.language.isEmpty() -> Locale.getDefault()
            preferences.language == defaultLanguage.first -> Locale("")
            else -> Locale(preferences.language)
        }
    }

    /**
     * This is a synchronous version of loadTranslations that creates the bundle directly, without
     * the storage, and applies the same write-back of the language.
     */
    fun loadBundle() {
        i18n = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"), savedLocale())
        // The bundle's locale is the one actually found, so a device default such as "fr" with no
        // matching file falls back to the root locale. That has language "", which is not a key in
        // the map, so "en" is saved.
        val language = if (getLanguages().containsKey(i18n.locale.language)) {
            i18n.locale.language
        } else {
            defaultLanguage.first
        }
        // Saving the resolved code means the next start uses it rather than the device default
        // again.
        preferences.language = language
        preferences.save()
    }

    /**
     * Loads only the one font the splash skin needs and builds a separate skin, so the splash can
     * show before loadAssets runs.
     */
    suspend fun loadSplashScreenAssets() {
        assetStorage.registerFreeTypeFontLoaders()

        loadTranslations()

        val fonts = ObjectMap<String, Any>()
        assetStorage.load<BitmapFont>(
            "splash-screen-start-medium-Exo2-Medium.otf",
            FreetypeFontLoader.FreeTypeFontLoaderParameter().apply {
                fontFileName = "fonts/Exo2-Medium.otf"
                fontParameters.size = 36
                fontParameters.characters = ("" +
                        "абвгдежзийклмнопрстуфхцчшщъыьэюяїєі" +
                        "abcdefghijklmnopqrstuvwxyzäöü" +
                        "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯЇЄІ" +
                        "ABCDEFGHIJKLMNOPQRSTUVWXYZäÄÖÜ" +
                        "0123456789" +
                        "][_!\$%#@|\\/?-+±=()*&.;:,{}\"´`'<>")
                fontParameters.minFilter = Texture.TextureFilter.Linear
                fontParameters.magFilter = Texture.TextureFilter.Linear
            }
        ).also {
            fonts.put("splash-screen-start-medium", it)
        }

        splashSkin = assetStorage.load(
            AssetDescriptor(
                "splash-screen-skin/splash-screen-skin.json", Skin::class.java,
                SkinLoader.SkinParameter("splash-screen-skin/splash-screen-skin.atlas", fonts)
            )
        )
    }

    suspend fun loadTranslations() {
        try {
            // Unloading first makes the following load build a new bundle with the current locale,
            // instead of reusing the one already stored. Any exception from unloading is ignored
            // so that loading still goes ahead.
            assetStorage.unload<I18NBundle>("i18n/strings")
        } catch (e: Exception) { }
        i18n = assetStorage.load("i18n/strings", I18NBundleLoader.I18NBundleParameter(savedLocale()))
        val language = if (getLanguages().containsKey(i18n.locale.language)) {
            i18n.locale.language
        } else {
            defaultLanguage.first
        }
        preferences.language = language
        preferences.save()
    }

    fun getLanguages(): Map<String, String> {
        // Each line is cut at its first ".", must contain "_", and its last two characters are
        // taken as the code. For example, "strings_de.properties" becomes "de" mapped to
        // "Deutsch", the language named in its own locale. A line without "_", such as
        // "strings.properties" or an empty trailing line, becomes defaultLanguage.
        return Gdx.files.internal("i18n/languages").readString().split("\n").map { languageWithCode ->
            (languageWithCode.substringBefore(".").takeIf { it.contains("_") }?.takeLast(2)?.let {
                val locale = Locale(it)
                it to locale.getDisplayLanguage(locale)
            } ?: defaultLanguage).let {
                // Only the first letter of the name is uppercased, using Locale.ROOT, so "english"
                // becomes "English". An empty display name stays empty.
                it.first to (it.second.takeIf { it.isNotEmpty() }
                    ?.let { it[0].toString().uppercase(Locale.ROOT) + it.substring(1) } ?: "")
            }
        }.toMap()
    }

    /**
     * Once an exception is thrown, the remaining steps are skipped. For example, getRegion throws
     * if loadAssets never added the effect regions.
     */
    override fun dispose() {
        try {
            assetStorage.disposeSafely()
            // the effects' textures were made here, not loaded by the storage
            skin.getRegion("water splash effect_0").texture.dispose()
            skin.getRegion("explosion effect_0").texture.dispose()
        } catch (e: Exception) { }
    }

    companion object {

        /**
         * The first value is the code stored in preferences, which savedLocale maps to the root
         * locale. The second value is the fallback display name that getLanguages capitalises.
         */
        val defaultLanguage = "en" to "english"
    }
}
