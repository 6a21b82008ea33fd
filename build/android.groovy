// Android build step, run by gmavenplus at generate-sources:
// resolves the AAR/jar graph of ${android.libraries} (highest version wins, as Gradle does), unpacks the
// AARs, puts their jars on the classpath, makes R with Debian's aapt and writes Robolectric's config.
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.project.DefaultProjectBuildingRequest
import org.apache.maven.project.ProjectBuilder
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipFile

def props = project.properties
def outDir = new File(props['android.dir'])
outDir.mkdirs()
def words = { String s -> (s ?: '').split(/\s+/).findAll { it } }
def testRoots = words(props['android.testLibraries']).collect { it.split(':')[0] + ':' + it.split(':')[1] } as Set
def roots = words(props['android.libraries']) + words(props['android.testLibraries'])
def pins = words(props['android.pins']).collectEntries { def p = it.split(':'); [(p[0] + ':' + p[1]): p[2]] }
def excludes = words(props['android.excludes']) as Set

def repoSystem = session.container.lookup(RepositorySystem)
def projectBuilder = session.container.lookup(ProjectBuilder)
def mavenRepoSystem = session.container.lookup(org.apache.maven.repository.RepositorySystem)
def repos = project.remoteProjectRepositories

def resolveFile = { String g, String a, String v, String classifier, String ext ->
    try {
        def request = new ArtifactRequest(new DefaultArtifact(g, a, classifier ?: '', ext, v), repos, null)
        repoSystem.resolveArtifact(session.repositorySession, request).artifact.file
    } catch (Exception e) { null }
}

// ---- 1. the graph, cached in target/android/libraries.txt
def listFile = new File(outDir, 'libraries.txt')
def key = (roots + pins.toString() + excludes.toString()).join(' ')
def entries = []   // [ga, version, kind(aar|jar), file]
def cached = listFile.exists() ? listFile.readLines() : []
if (cached && cached[0] == key && cached.drop(1).every { new File(it.split(' ')[3]).exists() }) {
    entries = cached.drop(1).collect { it.split(' ') as List }
} else {
    def models = [:]
    def model = { String ga, String v ->
        models.computeIfAbsent(ga + ':' + v) {
            def (g, a) = ga.split(':')
            def req = new DefaultProjectBuildingRequest(session.projectBuildingRequest)
            req.processPlugins = false
            req.resolveDependencies = false
            req.validationLevel = 0
            def mp = projectBuilder.build(mavenRepoSystem.createProjectArtifact(g, a, v), req).project
            def deps = mp.dependencies.findAll { d ->
                d.scope in [null, '', 'compile', 'runtime'] && (!d.optional || ga == 'com.facebook.react:react-android') &&
                    !(d.groupId + ':' + d.artifactId in excludes)
            }.collect { d ->
                def dv = d.version
                if (dv.startsWith('[') || dv.startsWith('(')) dv = dv.substring(1).split(/[,\])]/)[0]
                [d.groupId + ':' + d.artifactId, dv, d.type, d.exclusions.collect { it.groupId + ':' + it.artifactId }]
            }
            [packaging: mp.packaging, deps: deps]
        }
    }
    def best = [:]
    def walk = { boolean pinned ->
        def seen = [] as LinkedHashSet
        def queue = roots.collect { def p = it.split(':'); [p[0] + ':' + p[1], p[2], null] }
        def types = [:]
        while (queue) {
            def (ga, v, type) = queue.remove(0)
            v = pins[ga] ?: v
            if (pinned) v = best[ga]
            else if (best[ga] == null || new ComparableVersion(v) > new ComparableVersion(best[ga])) best[ga] = v
            else v = best[ga]
            if (type == 'aar') types[ga] = 'aar'
            if (!seen.add(ga + ':' + v)) continue
            model(ga, v).deps.each { d ->
                if (!(d[0] in excludes)) queue << [d[0], d[1], d[2]]
                excludes.addAll(d[3])
            }
        }
        [seen, types]
    }
    walk(false)
    def (seen, types) = walk(true)
    // the pinned walk holds one version of each artifact
    seen.each { String gav ->
        def (g, a, v) = gav.split(':')
        def ga = g + ':' + a
        def packaging = model(ga, v).packaging
        def file = null
        def kind = 'jar'
        if (ga == 'com.facebook.react:react-android') { file = resolveFile(g, a, v, 'release', 'aar'); kind = 'aar' }
        else if (packaging == 'aar' || types[ga] == 'aar') { file = resolveFile(g, a, v, null, 'aar'); kind = 'aar' }
        if (file == null) { file = resolveFile(g, a, v, null, 'jar'); kind = 'jar' }
        if (file == null) { log.info("android: no artifact for $gav ($packaging)"); return }
        entries << [ga, v, kind, file.path]
    }
    listFile.text = ([key] + entries.collect { it.join(' ') }).join('\n')
}

// ---- 2. unpack the AARs
def jars = []
def resDirs = []
def packages = []
entries.each { ga, v, kind, path ->
    if (kind == 'jar') { jars << [ga, v, new File(path)]; return }
    def dir = new File(outDir, "aar/${ga.replace(':', '-')}-$v")
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir()
        new ZipFile(path).withCloseable { zip ->
            zip.entries().each { e ->
                if (e.directory) return
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { o -> zip.getInputStream(e).withCloseable { o << it } }
            }
        }
        new File(dir, '.done').text = ''
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) jars << [ga, v, classes]
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << [ga + ':' + it.name, v, it] }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def m = manifest.text =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
}

// ---- 3. the classpath: Maven's own dependencies, then these (highest version of each artifact)
def handler = session.container.lookup(org.apache.maven.artifact.handler.ArtifactHandler, 'jar')
def byKey = [:]
project.artifacts.findAll { it.type != 'aar' }.each { byKey[it.groupId + ':' + it.artifactId] = it }
jars.each { ga, v, file ->
    def (g, a) = ga.split(':', 2)
    def old = byKey[ga]
    if (old != null && new ComparableVersion(old.version) >= new ComparableVersion(v)) return
    def art = new org.apache.maven.artifact.DefaultArtifact(g, a.replace(':', '-'), v, ga in testRoots ? 'test' : 'compile', 'jar', null, handler)
    art.file = file
    byKey[ga] = art
}
project.resolvedArtifacts = new LinkedHashSet(byKey.values())

// ---- 4. resources: library res rewritten for Debian's aapt (API 29), then R for every package
def frameworkApk = '/usr/share/android-framework-res/framework-res.apk'
def frameworkFile = new File(outDir, 'framework.txt')
if (!frameworkFile.exists()) {
    def names = [] as Set
    ['aapt', 'dump', 'resources', frameworkApk].execute().text.eachLine { line ->
        def m = line =~ /spec resource 0x\w+ android:(\w+)\/(\S+):/
        if (m.find()) names << m.group(1) + '/' + m.group(2)
    }
    frameworkFile.text = names.join('\n')
}
def framework = frameworkFile.readLines() as Set
def known = { String type, String name -> framework.contains(type + '/' + name.replace('.', '_')) || framework.contains(type + '/' + name) }
def fixXml = { String text ->
    text = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    text = text.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
    // attributes, styleable entries and style items that framework-res of API 29 lacks
    text = text.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, n -> known('attr', n) || n in ['name', 'type'] ? all : '' }
    text = text.replaceAll(/<attr\s+name="android:(\w+)"\s*\/>/) { all, n -> known('attr', n) ? all : '' }
    text = text.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> known('attr', n) ? all : '' }
    text = text.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*\/>/) { all, n -> known('attr', n) ? all : '' }
    // references to framework resources that it lacks
    text = text.replaceAll(/(?s)<(item|color|dimen|string|integer|bool)\b[^>]*>\s*[@?]android:(\w+)\/([\w.]+)\s*<\/\1>/) { all, tag, t, n -> known(t, n) ? all : '' }
    text = text.replaceAll(/\s+[\w:]+="[@?]android:(\w+)\/([\w.]+)"/) { all, t, n -> known(t, n) ? all : '' }
    text
}
def fixedRes = []
resDirs.each { File res ->
    def fixed = new File(res.parentFile, 'res-aapt')
    if (!new File(res.parentFile, '.fixed').exists()) {
        fixed.deleteDir()
        res.eachFileRecurse { File f ->
            if (f.directory) return
            def target = new File(fixed, res.toPath().relativize(f.toPath()).toString())
            target.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) target.text = fixXml(f.getText('UTF-8'))
            else target.bytes = f.bytes
        }
        new File(res.parentFile, '.fixed').text = ''
    }
    fixedRes << fixed
}
def base = project.basedir
def ownR = [] as Set
new File(base, 'src/main/java').eachFileRecurse { if (it.name == 'R.java') ownR << base.toPath().resolve('src/main/java').relativize(it.parentFile.toPath()).toString().replace('/', '.') }
def extra = (packages + words(props['android.rPackages'])).findAll { !(it in ownR) && it != 'com.lorribex.app' }.unique()
def gen = new File(outDir, 'gen')
gen.deleteDir()
gen.mkdirs()
def apk = new File(outDir, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path, '-I', frameworkApk,
           '-S', new File(base, 'src/main/res').path]
fixedRes.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
cmd += ['--extra-packages', extra.join(':'), '-J', gen.path, '-F', apk.path,
        '--min-sdk-version', '24', '--target-sdk-version', '35']
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)

// ---- 5. Robolectric's binary resources
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${apk.path}
android_merged_assets=${assets.path}
android_custom_package=com.lorribex.app
"""
log.info("android: ${jars.size()} jars, ${resDirs.size()} resource folders, R for ${extra.size() + 1} packages")
