/*
 * Supplies the list, attribute and info parts of an AbstractFileSystem for a tree that has only an
 * empty root. Children are a new empty array for the root path and null for any other path, and
 * every path reports itself as a read-only folder with no attributes. Writes, locks and content
 * reads fail with an exception. Renaming or deleting attributes, unlocking and markUnimportant do
 * nothing. The one instance, DEFAULT, serves all three roles.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import org.openide.filesystems.AbstractFileSystem;
import org.openide.util.Enumerations;

/**
 * An empty, read-only tree: the root has no children and no attributes.
 */
final class NbEmptyFS implements AbstractFileSystem.List, AbstractFileSystem.Attr, AbstractFileSystem.Info {
    static final NbEmptyFS DEFAULT = new NbEmptyFS();

    private NbEmptyFS() {
    }

    @Override
    public String[] children(String path) {
        // The empty path is the root.
        return path.isEmpty() ? new String[0] : null;
    }

    @Override
    public Object readAttribute(String path, String attr) {
        return null;
    }

    @Override
    public void writeAttribute(String path, String attr, Object value) throws IOException {
        // Failing here keeps every attribute read null and the attribute list empty.
        throw new IOException();
    }

    @Override
    public Enumeration<String> attributes(String path) {
        return Enumerations.empty();
    }

    @Override
    public void renameAttributes(String oldPath, String newPath) {
    }

    @Override
    public void deleteAttributes(String path) {
    }

    @Override
    public Date lastModified(String path) {
        // A fixed time, the epoch, so the modification time never changes.
        return new Date(0);
    }

    @Override
    public boolean folder(String path) {
        // Every path reports as a folder, in line with a root-only tree.
        return true;
    }

    @Override
    public boolean readOnly(String path) {
        return true;
    }

    @Override
    public String mimeType(String path) {
        return null;
    }

    @Override
    public long size(String path) {
        return 0L;
    }

    @Override
    public InputStream inputStream(String path) throws FileNotFoundException {
        // No path has content to read.
        throw new FileNotFoundException(path);
    }

    @Override
    public OutputStream outputStream(String path) throws IOException {
        throw new IOException();
    }

    @Override
    public void lock(String path) throws IOException {
        // Locking fails, just as writing does.
        throw new IOException();
    }

    @Override
    public void unlock(String path) {
    }

    @Override
    public void markUnimportant(String path) {
    }
}
