package app.strings;

import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/** Keeps each resource's saved state in a file of its own under one folder. */
public class SyncSession {
    private final File directory;

    public SyncSession(File directory) {
        this.directory = directory;
    }

    public BufferedReader openReader(Resource resource) throws FileNotFoundException {
        return Files.newReader(this.fileOf(resource), StandardCharsets.UTF_8);
    }

    // Makes the folder and an empty file for a resource that has none yet, and reads that.
    public BufferedReader prepareReader(Resource resource) {
        File file = this.fileOf(resource);
        try {
            Files.createParentDirs(file);
            Files.touch(file);
        } catch (IOException e) {
            // the next write makes another attempt
        }
        return new BufferedReader(new StringReader(""));
    }

    public void writeFile(Resource resource, String text) throws IOException {
        File file = this.fileOf(resource);
        Files.createParentDirs(file);
        Files.write(text, file, StandardCharsets.UTF_8);
    }

    private File fileOf(Resource resource) {
        return new File(this.directory, resource.getClass().getSimpleName() + ".json");
    }
}
