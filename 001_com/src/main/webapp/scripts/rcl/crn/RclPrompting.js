// placeholder: the prompt page script that CapturePromptValuesAction adds to the prompt pages
