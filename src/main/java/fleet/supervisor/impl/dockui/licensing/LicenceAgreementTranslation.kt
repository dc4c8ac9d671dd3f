package fleet.supervisor.impl.dockui.licensing

/** One language of an agreement; its text is a resource beside this class, in the markup the parser reads. */
internal class LicenceAgreementTranslation(val language: String, private val resourceName: String) {
  val text: String
    get() = requireNotNull(LicenceAgreementTranslation::class.java.getResourceAsStream(resourceName)) { "No resource $resourceName" }
      .use { it.readBytes().decodeToString() }
}

internal val userAgreementTranslations = listOf(
  LicenceAgreementTranslation("English", "user-agreement.en.txt"),
)

internal val cooperationAgreementTranslations = listOf(
  LicenceAgreementTranslation("English", "cooperation-agreement.en.txt"),
  LicenceAgreementTranslation("中文", "cooperation-agreement.zh.txt"),
)
